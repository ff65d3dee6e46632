package usecases

import android.content.Context
import data.OverlayController

/** What the screen's use cases work on: the app's context and the overlay settings. */
class ScreenHost(
    val context: Context,
    val overlayController: OverlayController,
)
