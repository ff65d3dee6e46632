/*
 * Holds the inputs a layer block writes (shape, size, layout direction and density) and the
 * outline it leaves. It starts as a zero-size rectangle, left to right, at density 1; Coordinator
 * shares a single instance.
 */
package graphics

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class LayerScope {
    var shape: Shape = RectangleShape
    var size = Size.Zero
    var direction = LayoutDirection.Ltr
    var density = Density(1f)
    var outline: Outline? = null
}

interface LayerSource

class LayerSourceImpl : LayerSource
