/*
 * Holds a painter's size as mutable Compose state, with width and height packed into one
 * PackedSize.
 */
package painter

import androidx.compose.runtime.MutableState
import geometry.PackedSize

class PainterSizeState(val size: MutableState<PackedSize>)
