/*
 * Shared helpers for the app's Robolectric tests. They set up the test WorkManager, read the
 * stored overlay state, and poll the main looper until a condition holds. They also find Compose
 * semantics nodes by text or role and take started service intents. awaitUntil is the base for the
 * rest: nodes, awaitStarted and the tests' own checks all poll through it, so each has a
 * five-second limit.
 */
package telvavel.screendimmer.bluelightfilter

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.work.testing.WorkManagerTestInitHelper
import data.OverlayController
import data.OverlayState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** A WorkManager of this test's app, as its start-up provider would make it. */
fun initWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(
    RuntimeEnvironment.getApplication(),
    WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS,
)

/**
 * Blocks until the controller's flow gives its first value, which is the state currently stored.
 */
fun storedState(): OverlayState = runBlocking { GlobalContext.get().get<OverlayController>().overlayState.first() }

/** Runs the main looper until [done] holds, for at most five seconds. */
fun awaitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        // Each round advances the main looper by 10 ms, so posted work and delayed tasks can run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return
        // The failure message includes the stored state, which shows how far the filter got.
        if (System.currentTimeMillis() > end) fail("timed out " + storedState())
        Thread.sleep(10)
    }
}

/** The merged semantics nodes of the activity's Compose content, once it shows the stored state. */
fun Activity.nodes(): List<SemanticsNode> {
    // The Compose root is the first child of the first child of the content view.
    val root = (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest
    val nodes = mutableListOf<SemanticsNode>()
    awaitUntil {
        nodes.clear()
        nodes += root.semanticsOwner.rootSemanticsNode
        var i = 0
        // Walks the tree breadth-first, adding each node's children as the index moves down the
        // list.
        while (i < nodes.size) nodes += nodes[i++].children
        // More than the root alone means the content has been composed; otherwise the list is
        // rebuilt on the next round.
        nodes.size > 1
    }
    return nodes
}

/**
 * Matches the whole text exactly, and throws NoSuchElementException if no node has it.
 */
fun Activity.node(text: String) = nodes().first { node ->
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
}

/** The filter switch of the main screen. */
fun Activity.switch() = nodes().first { SemanticsProperties.ToggleableState in it.config }

/** Waits for a started service intent with [action], dropping the others before it. */
fun awaitStarted(action: String): Intent {
    var started: Intent? = null
    awaitUntil {
        // Drains the queue of started services until one has the action. Intents before it are
        // consumed and lost, and intents after it stay queued for later calls.
        started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.firstOrNull { it.action == action }
        started != null
    }
    return started!!
}
