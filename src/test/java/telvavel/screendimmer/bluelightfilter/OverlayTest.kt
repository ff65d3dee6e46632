/*
 * Checks the overlay service and the worker that starts and stops it. The service is driven
 * through Robolectric. The window manager's shadow is read for added overlay views, and a view's
 * centre pixel is drawn to check colour and dim. The tests cover the worker alone, direct start
 * and stop commands, and the full path from the screen switch through the worker to the service.
 * Started intents are taken with awaitStarted and passed to the service by hand, since Robolectric
 * does not start services by itself.
 */
package telvavel.screendimmer.bluelightfilter

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import data.OverlayController
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import telvavel.screendimmer.bluelightfilter.worker.OverlayService
import telvavel.screendimmer.bluelightfilter.worker.TelvaVelWorker

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = initWorkManager()

    @After
    fun tearDown() = stopKoin()

    /** The overlays in the window manager: its full-screen application overlay windows. */
    private fun overlays(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        .filter { (it.layoutParams as WindowManager.LayoutParams).type == 2038 }

    /**
     * Draws the view into an ARGB bitmap of its own size and returns the pixel at its centre.
     */
    private fun pixel(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        .also { view.draw(Canvas(it)) }
        .getPixel(view.width / 2, view.height / 2)

    @Test
    fun workerWithTheFilterOffStopsTheOverlay() {
        // With the stored filter off, the worker sends the stop action and then succeeds.
        val request = OneTimeWorkRequest.from(TelvaVelWorker::class.java)
        WorkManager.getInstance(app).enqueue(request)
        awaitStarted("telvavel.ACTION_STOP_OVERLAY")
        awaitUntil { WorkManager.getInstance(app).getWorkInfoById(request.id).get()!!.state == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun startShowsOneOverlayInTheForegroundAndStopRemovesIt() {
        val settings = GlobalContext.get().get<OverlayController>()
        runBlocking {
            settings.updateBlueLightColor(Color.RED)
            settings.updateDimAmount(0.5f)
        }
        val start = Intent(app, OverlayService::class.java).setAction("telvavel.ACTION_START_OVERLAY")
        val controller = Robolectric.buildService(OverlayService::class.java, start).create().startCommand(0, 1).startCommand(0, 2)
        val service = controller.get()

        val view = overlays().single()
        val params = view.layoutParams as WindowManager.LayoutParams
        // Width and height are both -1, the match-parent value.
        assertEquals(listOf(-1, -1), listOf(params.width, params.height))
        // A dim amount of 0.5 shows as alpha 128, since 0.5 × 255 = 127.5 rounds up, over the
        // stored red.
        awaitUntil { pixel(view) == Color.argb(128, 255, 0, 0) }
        runBlocking { settings.updateBlueLightColor(Color.BLUE) }
        // A colour stored while the overlay is showing is drawn without a restart.
        awaitUntil { pixel(view) == Color.argb(128, 0, 0, 255) }

        // The service runs in the foreground with notification id 1.
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("TelvaVelServiceChannel", notification.channelId)
        assertEquals(app.getString(2131558428), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(2131165280, notification.smallIcon.resId)
        // Tapping the notification opens MainActivity.
        assertEquals(ComponentName(app, MainActivity::class.java), shadowOf(notification.contentIntent).savedIntent.component)

        // The stop action makes the service stop itself, and destroying it then removes the
        // overlay view.
        service.onStartCommand(Intent(start).setAction("telvavel.ACTION_STOP_OVERLAY"), 0, 3)
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun filterSwitchShowsTheOverlayThroughTheWorkerAndRemovesIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val switch = { activity.switch().config[SemanticsActions.OnClick].action!!() }
        switch()
        // The switch schedules the worker, which sends the start intent; that intent is what
        // creates the service here.
        val service = Robolectric.buildService(OverlayService::class.java, awaitStarted("telvavel.ACTION_START_OVERLAY")).create().startCommand(0, 1)
        assertEquals(1, overlays().size)

        switch()
        // The stop intent from the second switch press is fed to the same service instance.
        service.get().onStartCommand(awaitStarted("telvavel.ACTION_STOP_OVERLAY"), 0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertTrue(overlays().isEmpty())
    }
}
