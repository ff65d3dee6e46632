/*
 * Draws the overlay by collecting the stored settings as Compose state, starting from null.
 * Nothing is drawn until the first value arrives, and every later emission recomposes the box.
 */
package overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import data.OverlayController

/** The whole screen in the stored colour at the stored dim amount. */
@Composable
fun Overlay(controller: OverlayController) {
    val state = controller.overlayState.collectAsState(null).value ?: return
    // copy replaces the colour's own alpha, so an opaque colour stored with dimAmount 0.3 is drawn
    // 30% opaque over the screen.
    Box(Modifier.fillMaxSize().background(Color(state.color).copy(alpha = state.dimAmount)))
}
