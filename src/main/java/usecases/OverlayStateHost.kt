package usecases

import data.OverlayController

/** What the state use cases read and clear: the overlay settings. */
class OverlayStateHost(
    val stateDataSource: OverlayController,
)
