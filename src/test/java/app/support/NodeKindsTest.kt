/*
 * Checks what TaskDispatcher does for node and layout kinds. Each check builds a dispatcher from a
 * kind number and a target, invokes it, then asserts the state the call left on the target. The
 * first test covers text and draw invalidation, a layer source, a host owner and packed painter
 * sizes. The second covers layout requests, the child-placing pass, layout blocks observed through
 * snapshots, and outline building. Each test uses fresh objects, but later asserts inside a test
 * read state that earlier dispatches set.
 */
package app.support

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.text.AnnotatedString
import drawing.DrawNode
import geometry.PackedSize
import graphics.LayerSourceImpl
import layout.Coordinator
import layout.MeasureResult
import layout.MeasureState
import layout.Node
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import painter.PainterSizeState
import platform.HostOwner
import platform.HostView
import text.PlainTextNode
import text.StyledTextNode

class NodeKindsTest {
    @Test
    fun invalidationsAndSizes() {
        // The substitutions are set to non-null values so the test can show that kinds 2 and 3
        // clear them.
        val styled = StyledTextNode().apply { substitution = AnnotatedString("a") }
        val plain = PlainTextNode().apply { substitution = "a" }
        val draw = DrawNode()
        // Kinds 2 and 3 return true for the two text node types.
        assertEquals(true, TaskDispatcher(2, styled)())
        assertEquals(true, TaskDispatcher(3, plain)())
        // Only kind 6's invalidation is checked, not its return value.
        TaskDispatcher(6, draw)()
        assertNull(styled.substitution)
        assertNull(plain.substitution)
        val passes = listOf("semantics", "measurement", "draw")
        // Both text nodes record semantics, measurement and draw in that order, while the DrawNode
        // records only draw.
        assertEquals(listOf(passes, passes, listOf("draw")), listOf(styled, plain, draw).map { it.invalidated })

        // The test expects invoking the layer-source and Long constructor to throw
        // NullPointerException.
        assertThrows(NullPointerException::class.java) { TaskDispatcher(LayerSourceImpl(), 5L)() }
        val view = HostView()
        val host = TaskDispatcher(view, HostOwner())
        // The view-and-owner constructor gives kind 24, keeps the view as its target and returns
        // Unit.
        assertEquals(listOf(24, view, Unit), listOf(host.kind, host.target, host()))

        // Wraps the packed Long in mutable state so kind 9 reads it the way a painter would.
        fun size(packed: Long) = TaskDispatcher(9, PainterSizeState(mutableStateOf(PackedSize(packed))))()
        assertNull(size(9205357640488583168L))
        // With only the upper 32 bits set (5 shl 32), the result is null.
        assertNull(size(5L shl 32))
        // Setting the low bit as well (3 shl 32 or 1) makes the call throw instead.
        assertThrows(NullPointerException::class.java) { size(3L shl 32 or 1L) }
    }

    @Test
    fun layoutAndLayers() {
        val node = Node()
        // The delegate gets a lookahead state so the test can check that kind 18 reaches both
        // states.
        node.delegate.lookaheadState = MeasureState(node.delegate)
        TaskDispatcher(18, node)()
        assertTrue(node.delegate.measureState.layoutRequested && node.delegate.lookaheadState!!.layoutRequested)

        val grandchild = Node()
        val a = Node()
        val b = Node()
        val c = Node(grandchild)
        val d = Node()
        val kids = listOf(a, b, c, d)
        val parent = Node(a, b, c, d)
        // Children a, b, c and d start with orders 0, 1, 3 and 2, already placed and with
        // alignments used by the parent.
        kids.zip(listOf(0, 1, 3, 2)).forEach { (kid, order) ->
            kid.delegate.measureState.run { this.order = order; placed = true; alignments.usedByParent = true }
        }
        grandchild.delegate.measureState.placed = true
        // Set to 2 so the block can check that the pass increments it to 3.
        b.delegate.measureState.usage = 2
        // Starts at 7 so the block can check that the pass reset it to 0.
        parent.delegate.childOrderCounter = 7
        // Kind 19 runs this block during its pass. The block first checks the state at that
        // moment: counter reset, children unordered (Int.MAX_VALUE) and unplaced, b's usage
        // incremented, alignment use cleared. It then places b, a and d in that order and marks
        // a's alignments used again.
        parent.coordinator.result = MeasureResult {
            assertEquals(0, parent.delegate.childOrderCounter)
            assertTrue(kids.all { it.placeOrder() == Int.MAX_VALUE && !it.delegate.measureState.placed })
            assertEquals(3, b.delegate.measureState.usage)
            assertTrue(kids.none { it.delegate.measureState.alignments.usedByParent })
            listOf(b, a, d).forEach { it.place() }
            a.delegate.measureState.alignments.usedByParent = true
        }
        TaskDispatcher(19, parent.delegate.measureState)()
        // The order each child had before the pass is kept as previousOrder.
        assertEquals(listOf(0, 1, 3, 2), kids.map { it.delegate.measureState.previousOrder })
        // New orders follow the place calls: b gets 0, a gets 1, d gets 2, and the unplaced c
        // stays at Int.MAX_VALUE.
        assertEquals(listOf(1, 0, Int.MAX_VALUE, 2), kids.map { it.placeOrder() })
        assertEquals(listOf(true, true, false, true, false), (kids + grandchild).map { it.delegate.measureState.placed })
        // The parent records three order-then-draw pairs, as many as the children placed in the
        // block.
        assertEquals(List(3) { listOf("order", "draw") }.flatten(), parent.invalidated)
        val used = listOf(true, false, false, false)
        // Only a, whose flag the block set again, keeps usedByParent, and previousUsedByParent
        // holds the same values.
        assertEquals(used, kids.map { it.delegate.measureState.alignments.usedByParent })
        assertEquals(used, kids.map { it.delegate.measureState.alignments.previousUsedByParent })

        val state = mutableStateOf(0)
        var runs = 0
        // The block reads state.value, so the first run adds 1 + 0 = 1 and the read is observed.
        a.delegate.layoutBlock = { runs += 1 + state.value }
        TaskDispatcher(20, a.delegate)()
        assertEquals(1, runs)
        assertFalse(a.delegate.measureState.layoutRequested)
        // Applying a snapshot write to the observed state requests layout on a again.
        Snapshot.withMutableSnapshot { state.value = 1 }
        assertTrue(a.delegate.measureState.layoutRequested)

        val lone = Coordinator()
        // A coordinator with nothing wrapped leaves its outline null.
        TaskDispatcher(21, lone)()
        assertNull(lone.outline)
        val wrapped = Coordinator()
        // The block must receive the shared Coordinator.layerScope and sets a 4-pixel rounded
        // shape of 10 by 20.
        wrapped.layerBlock = {
            assertSame(Coordinator.layerScope, it)
            it.shape = RoundedCornerShape(4f)
            it.size = Size(10f, 20f)
        }
        TaskDispatcher(21, Coordinator(wrapped))()
        // The outline is built from the block's shape and size and stored on the wrapped
        // coordinator: a rounded rect from (0, 0) to (10, 20) with radius 4.
        assertEquals(Outline.Rounded(RoundRect(0f, 0f, 10f, 20f, CornerRadius(4f))), wrapped.outline)
    }
}
