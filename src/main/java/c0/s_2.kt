package c0

import androidx.compose.ui.graphics.Color

object s_2 {
    /** The Temperature mode's colour: an amber that holds back blue light. */
    val b = Color(0xFFFF8F00)
}
