/*
 * Records the enabled flag on the overlay controller, then either schedules background work or
 * tells the overlay service to stop and cancels that work.
 */
package usecases

import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import telvavel.screendimmer.bluelightfilter.worker.TelvaVelWorker
import telvavel.screendimmer.bluelightfilter.worker.OverlayService

/**
 * Enabling schedules TelvaVelWorker, and disabling stops the overlay and cancels that worker;
 * both use the unique name "TelvaVelWorker".
 */
internal class TelvaVelToggle(
    private val host: ScreenHost,
    private val enable: Boolean,
) {
    suspend operator fun invoke() {
        // The flag is stored before either branch, so it is already updated if the scheduling or
        // stopping calls below throw.
        host.overlayController.updateEnabled(enable)
        val context = host.context
        if (enable) {
            val request = OneTimeWorkRequestBuilder<TelvaVelWorker>().build()
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "TelvaVelWorker",
                    ExistingWorkPolicy.KEEP,
                    listOf(request),
                )
            return
        }

        val intent = Intent(context, OverlayService::class.java).apply {
            action = "telvavel.ACTION_STOP_OVERLAY"
        }
        // The stop request goes to the service as a start command carrying the stop action; the
        // worker is cancelled only after this call.
        context.startService(intent)
        WorkManager.getInstance(context)
            .cancelUniqueWork("TelvaVelWorker")
    }
}
