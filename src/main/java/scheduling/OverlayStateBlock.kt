/*
 * A suspend block that reads the worker's OverlayStateHost, runs ObserveOverlayState once and
 * returns its enabled flag.
 */
package scheduling

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import telvavel.screendimmer.bluelightfilter.worker.TelvaVelWorker
import usecases.ObserveOverlayState
import usecases.OverlayStateHost

/** Whether the overlay should show: the filter is on in the stored overlay state. */
class OverlayStateBlock(
    val worker: TelvaVelWorker,
    val completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope) =
        ObserveOverlayState(worker.overlayStateHost.value as OverlayStateHost)().enabled
}
