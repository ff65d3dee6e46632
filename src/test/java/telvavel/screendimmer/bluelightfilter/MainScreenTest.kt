/*
 * Drives the main screen through its Compose semantics actions and checks the filter state in the
 * stored OverlayController. It also checks the unique TelvaVelWorker work it schedules. Every
 * action is async, so each check polls with awaitUntil. Recreating the activity shows that the
 * screen restores its state from the store.
 */
package telvavel.screendimmer.bluelightfilter

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.core.content.ContextCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import data.FilterMode
import data.OverlayController
import data.OverlayState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import theme.FilterColors
import usecases.ScreenHost
import usecases.TelvaVelToggle

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = initWorkManager()

    @After
    fun tearDown() = stopKoin()

    /**
     * All infos for the unique work name, including cancelled or finished ones.
     */
    private fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("TelvaVelWorker").get()

    private fun MainActivity.click(text: String) = node(text).config[SemanticsActions.OnClick].action!!()

    /**
     * The dim slider is the only node with a SetProgress action.
     */
    private fun MainActivity.slider() = nodes().first { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action!!

    @Test
    fun controlsStoreTheFilterAndTheScreenShowsIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        val warm = ContextCompat.getColor(app, R.color.color_light_warm)

        // Turning the switch on stores enabled and schedules exactly one TelvaVelWorker.
        activity.switch().config[SemanticsActions.OnClick].action!!()
        awaitUntil { storedState().enabled && work().size == 1 }
        assertEquals(ToggleableState.On, activity.switch().config[SemanticsProperties.ToggleableState])

        activity.click("Warm light")
        // Warm light stores the warm colour resource with a dim amount of 0.3.
        awaitUntil { storedState() == OverlayState(true, FilterMode.WarmToneLight, warm, 0.3f) }

        // Collects every emitted dim amount on an IO thread, so the list must be safe to add to
        // while the test thread reads it.
        val dims = CopyOnWriteArrayList<Float>()
        val watcher = CoroutineScope(Dispatchers.IO).launch { GlobalContext.get().get<OverlayController>().overlayState.collect { dims += it.dimAmount } }
        val slider = activity.slider()
        // Two quick slider moves: 0.5 is replaced by 0.8 before it reaches the store.
        slider(0.5f)
        slider(0.8f)
        awaitUntil { storedState().dimAmount == 0.8f }
        // Gives any late emission time to arrive before the watcher stops, so that checking for
        // the absence of 0.5 means something.
        Thread.sleep(200)
        watcher.cancel()
        assertFalse(0.5f in dims)

        activity.click("Temperature")
        awaitUntil { storedState().color == FilterColors.temperature.toArgb() }
        // Temperature sets its own colour and keeps the 0.8 dim amount.
        assertEquals(OverlayState(true, FilterMode.Temperature, FilterColors.temperature.toArgb(), 0.8f), storedState())

        activity.click("Warm dark")
        awaitUntil { storedState().mode == FilterMode.WarmToneDark }
        // Switching to Warm dark keeps the Temperature colour.
        assertEquals(FilterColors.temperature.toArgb(), storedState().color)
        // node throws if no text matches, so this line checks that the label shows 0.8 as 80%.
        activity.node("Dim amount: 80%")

        activity.click("Clear dim")
        awaitUntil { storedState().dimAmount == 0.3f }
        activity.node("Dim amount: 30%")

        // The new activity must read the switch, the mode and the dim level back from the store.
        activity = controller.recreate().get()
        assertEquals(ToggleableState.On, activity.switch().config[SemanticsProperties.ToggleableState])
        assertTrue(activity.node("Warm dark").config[SemanticsProperties.Selected])
        activity.node("Dim amount: 30%")

        activity.switch().config[SemanticsActions.OnClick].action!!()
        // Turning the switch off sends the stop action to the service, stores disabled and ends
        // the work.
        awaitStarted("telvavel.ACTION_STOP_OVERLAY")
        assertFalse(storedState().enabled)
        assertTrue(work().all { it.state.isFinished })
    }

    @Test
    fun filterOnKeepsOneWorkAndOffCancelsIt() = runBlocking {
        val host = GlobalContext.get().get<ScreenHost>()
        TelvaVelToggle(host, true)()
        TelvaVelToggle(host, true)()
        assertEquals(1, work().size)
        TelvaVelToggle(host, false)()
        assertEquals(WorkInfo.State.CANCELLED, work().single().state)
    }
}
