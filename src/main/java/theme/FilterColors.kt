/*
 * Holds the fixed colour the Temperature filter mode stores as its overlay colour.
 */
package theme

import androidx.compose.ui.graphics.Color

object FilterColors {
    /** The Temperature mode's colour: an amber that holds back blue light. */
    val temperature = Color(0xFFFF8F00)
}
