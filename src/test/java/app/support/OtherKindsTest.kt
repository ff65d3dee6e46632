/*
 * Checks the TaskDispatcher kinds that work on views, input, WorkManager, saved state, navigation
 * and transitions, plus FunctionAdapter kind 1 for typeface lookup. Each test runs under
 * Robolectric against the real application, and the application starts Koin. stopKoin after each
 * test lets the next application start Koin again. The tests read only what each dispatch returns
 * or changes.
 */
package app.support

import android.app.Application
import android.graphics.Typeface
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import animation.TransitionSync
import animation.TransitionTrack
import common.InputTarget
import common.ViewRef
import font.ResolvedTypeface
import font.TypefaceSynthesis
import input.InputSession
import navigation.GraphInflater
import navigation.RouteDestination
import navigation.RouteEntry
import navigation.RoutePattern
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import paragraph.ParagraphTypefaces
import telvavel.screendimmer.bluelightfilter.MainActivity
import telvavel.screendimmer.bluelightfilter.initWorkManager
import telvavel.screendimmer.bluelightfilter.worker.TelvaVelWorker
import ui.CallbackGate
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OtherKindsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Koin must be stopped because the next test's application starts it again, and a second start
     * throws (see AppTest).
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun viewKindsGiveInputServicesAndTargets() {
        val view = View(app)
        // Kind 4 on a ViewRef returns the application's InputMethodManager system service.
        assertSame(app.getSystemService(InputMethodManager::class.java), TaskDispatcher(4, ViewRef(view)).invoke())
        // Not a full editor: committed text is sent on as key events, not kept
        val connection = TaskDispatcher(5, InputTarget(view)).invoke() as BaseInputConnection
        connection.commitText("ab", 1)
        assertEquals("", connection.editable.toString())
        val session = InputSession()
        // Kinds 10 and 23 return their targets unchanged.
        assertSame(session, TaskDispatcher(10, session).invoke())
        assertSame(view, TaskDispatcher(23, view).invoke())
    }

    @Test
    fun gateRunsCallbackOnlyWhenNotBlocked() {
        val blocked = mutableStateOf(false)
        var runs = 0
        // The callback counts its runs, so the count after both invokes shows which one ran.
        val gate = CallbackGate(blocked) { runs++ }
        // Not blocked: the callback runs once, and the invoke returns Unit.
        assertEquals(Unit, TaskDispatcher(7, gate).invoke())
        blocked.value = true
        // Blocked: the callback is skipped, so runs stays at 1.
        TaskDispatcher(7, gate).invoke()
        assertEquals(1, runs)
        // A null callback still gives Unit without throwing.
        assertEquals(Unit, TaskDispatcher(7, CallbackGate(mutableStateOf(false), null)).invoke())
    }

    @Test
    fun cancelsOnlyTheNamedUniqueWork() {
        // The test WorkManager must exist before kind 28 asks for the instance.
        initWorkManager()
        val workManager = TaskDispatcher(28, app).invoke() as WorkManager
        assertSame(WorkManager.getInstance(app), workManager)
        // The one-hour delay keeps each request ENQUEUED, so only a cancel changes its state.
        fun enqueue(name: String) = OneTimeWorkRequest.Builder(TelvaVelWorker::class.java)
            .setInitialDelay(1, TimeUnit.HOURS).build()
            .also { workManager.enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, it).result.get() }
        val named = enqueue("TelvaVelWorker")
        val other = enqueue("other")
        // Kind 14 cancels the unique work named TelvaVelWorker and leaves "other" enqueued.
        TaskDispatcher(14, workManager).invoke()
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(named.id).get()!!.state)
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfoById(other.id).get()!!.state)
    }

    @Test
    fun savedStateHandlesViewModelIsTheOwners() {
        // The activity is only built, not created, yet kind 16 can still get the model.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        // Kind 16 returns the androidx SavedStateHandlesVM, and a second call gives the same
        // instance.
        val model = TaskDispatcher(16, activity).invoke()!!
        assertEquals("androidx.lifecycle.SavedStateHandlesVM", model.javaClass.name)
        assertSame(model, TaskDispatcher(16, activity).invoke())
    }

    @Test
    fun navigationAndTransitionKinds() {
        // Kind 25 makes a new GraphInflater on each call.
        assertNotSame(TaskDispatcher(25, null).invoke() as GraphInflater, TaskDispatcher(25, null).invoke())
        // Kind 26 wraps the route string as a RoutePattern that keeps it as given.
        assertEquals("home/{id}", (TaskDispatcher(26, "home/{id}").invoke() as RoutePattern).pattern)
        val sync = TransitionSync(TransitionTrack(mutableStateOf(250L)))
        // Kind 27 copies the track's state value (250) into durationNanos, and falls back to 0
        // once the track is null.
        TaskDispatcher(27, sync).invoke()
        assertEquals(250L, sync.durationNanos)
        sync.track = null
        TaskDispatcher(27, sync).invoke()
        assertEquals(0L, sync.durationNanos)
        val shown = RouteEntry(RouteDestination("composable"))
        val dialog = RouteEntry(RouteDestination("dialog"))
        // Kind 99 keeps the entry whose destination is "composable" and drops the "dialog" one.
        assertEquals(listOf(shown), TaskDispatcher(99, mutableStateOf(listOf(shown, dialog))).invoke())
    }

    @Test
    fun typefaceKindTracksOnlyChangeableResults() {
        var result: State<Any> = ResolvedTypeface(Typeface.SERIF)
        var asked: List<Any?> = emptyList()
        // The lambda records the arguments it gets and returns whatever result currently holds.
        val typefaces = ParagraphTypefaces { family, weight, style, synthesis ->
            asked = listOf(family, weight, style, synthesis)
            result
        }
        // FunctionAdapter kind 1 passes the four arguments on to the typefaces function and
        // returns a Typeface.
        fun resolve() = FunctionAdapter(1, typefaces)(FontFamily.Default, FontWeight.Bold, FontStyle.Italic, TypefaceSynthesis(2))
        assertSame(Typeface.SERIF, resolve())
        // The style arrives as its Int value and the synthesis as its bare Int, 2.
        assertEquals(listOf(FontFamily.Default, FontWeight.Bold, FontStyle.Italic.value, 2), asked)
        // A fixed ResolvedTypeface result is not recorded.
        assertNull(typefaces.resolvedTypefaces)
        result = mutableStateOf(Typeface.MONOSPACE)
        assertSame(Typeface.MONOSPACE, resolve())
        // A changeable State result is recorded at the head of resolvedTypefaces.
        val first = typefaces.resolvedTypefaces!!
        assertSame(result, first.result)
        result = mutableStateOf(Typeface.SANS_SERIF)
        assertSame(Typeface.SANS_SERIF, resolve())
        // Each newer changeable result goes in front, and the earlier one becomes its next.
        assertSame(first, typefaces.resolvedTypefaces!!.next)
    }
}
