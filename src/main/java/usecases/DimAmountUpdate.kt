/*
 * Pushes the given dim amount to the host's overlay controller after a pause.
 */
package usecases

import kotlinx.coroutines.delay

internal class DimAmountUpdate(
    private val host: ScreenHost,
    private val amount: Float,
) {
    suspend operator fun invoke() {
        // Suspends for 100 ms first; if the coroutine is cancelled during this wait, the update is
        // skipped.
        delay(100L)
        host.overlayController.updateDimAmount(amount)
    }
}
