/*
 * Models a layout tree for invalidation and placement bookkeeping. Each Node owns a NodeDelegate,
 * whose MeasureState records placement and order, and a Coordinator that holds the measure result
 * and layer block; children get their parent at construction. Invalidations only append pass names
 * to a node's list. place() takes orders from the parent's counter, so children placed in turn get
 * 0, 1 and 2. Observed reads and layer refreshes are handed to TaskDispatcher kinds 18 and 22.
 */
package layout

import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.ui.graphics.Outline
import app.support.TaskDispatcher
import graphics.LayerScope

/** A node whose owner redoes the passes listed in [invalidated], in that order. */
open class Invalidatable {
    /**
     * Repeated invalidations append duplicates, so two draw invalidations leave ["draw", "draw"].
     */
    val invalidated = mutableListOf<String>()
}

object Invalidation {
    fun invalidateSemantics(node: Invalidatable) { node.invalidated += "semantics" }
    fun invalidateMeasurement(node: Invalidatable) { node.invalidated += "measurement" }
    fun invalidateDraw(node: Invalidatable) { node.invalidated += "draw" }
}

class Node(vararg children: Node) : Invalidatable() {
    var parent: Node? = null
    val delegate = NodeDelegate(this)
    val coordinator = Coordinator()
    /**
     * Setting the parent here is what lets place() on a child reach this node's counter.
     */
    private val kids = Children(children).apply { content.forEach { it.parent = this@Node } }

    fun children() = kids
    fun placeOrder() = delegate.measureState.order

    /** Places the node in its parent, taking the parent's next order. */
    fun place() = delegate.measureState.run {
        // parent!! throws NullPointerException on a root. The post-increment gives the first
        // placed child order 0 and leaves the counter at 1.
        order = parent!!.delegate.childOrderCounter++
        placed = true
    }

    /**
     * A reorder records "order" and not a measurement pass.
     */
    fun onChildrenReordered() { invalidated += "order" }
    /**
     * A layer change only needs a redraw, so it records "draw".
     */
    fun invalidateLayer() = Invalidation.invalidateDraw(this)
}

/** The children of a node (Compose's MutableVector keeps its content internal). */
class Children(val content: Array<out Node>) {
    val size = content.size
}

class NodeDelegate(val node: Node) {
    val measureState = MeasureState(this)
    var lookaheadState: MeasureState? = null
    var childOrderCounter = 0
    var layoutBlock: () -> Unit = {}

    fun snapshotObserver() = this

    /** Runs [block]; a later change to state it read requests the node's layout again. */
    fun observe(block: () -> Unit) = observer.observeReads(node, { TaskDispatcher(18, it)() }, block)

    private companion object {
        // One observer serves every delegate. Its executor runs each notification right away on
        // the calling thread, and start() makes it listen for applied snapshot changes.
        val observer = SnapshotStateObserver { it() }.apply { start() }
    }
}

class Alignments {
    var usedByParent = false
    var previousUsedByParent = false
}

class MeasureState(val delegate: NodeDelegate) {
    var layoutRequested = false
    var previousOrder = Int.MAX_VALUE
    /**
     * Int.MAX_VALUE stays until place() assigns an order, and it is larger than any order the
     * counter gives out.
     */
    var order = Int.MAX_VALUE
    var placed = false
    var usage = 0
    val alignments = Alignments()

    fun innerCoordinator() = delegate.node.coordinator

    /** Clears the placement of the node and its subtree. */
    fun markNotPlaced() {
        placed = false
        // Recursion clears the whole subtree depth first and leaves every order value as it was.
        delegate.node.children().content.forEach { it.delegate.measureState.markNotPlaced() }
    }
}

/** What measuring gave: [placeChildren] places the children as the layout does. */
class MeasureResult(val placeChildren: () -> Unit)

class Coordinator(val wrapped: Coordinator? = null) {
    var result = MeasureResult {}
    var layerBlock: (LayerScope) -> Unit = {}
    var outline: Outline? = null

    fun measureResult() = result

    /** Reruns the layer block on the shared scope and takes the outline it gives. */
    fun refreshLayer() {
        // The block runs through TaskDispatcher kind 22 and writes into the shared scope, whose
        // outline is read straight after.
        TaskDispatcher(22, layerBlock)()
        outline = layerScope.outline
    }

    companion object {
        /**
         * All coordinators share this scope, so each refresh reads back only what its own block
         * just wrote.
         */
        val layerScope = LayerScope()
    }
}
