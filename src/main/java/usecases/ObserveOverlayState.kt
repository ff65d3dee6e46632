/*
 * Reads the current overlay state once: first() suspends until the flow emits, then stops
 * collecting.
 */
package usecases

import kotlinx.coroutines.flow.first

internal class ObserveOverlayState(
    private val owner: OverlayStateHost,
) {
    suspend operator fun invoke() = owner.stateDataSource.overlayState.first()
}
