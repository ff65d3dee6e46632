/*
 * Applies a filter mode to the screen overlay: the mode is always passed to the controller first,
 * then a tint color and dim amount are set depending on which mode was chosen.
 */
package usecases

import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import data.FilterMode
import telvavel.screendimmer.bluelightfilter.R
import theme.FilterColors

internal class ScreenTintUpdate(
    private val host: ScreenHost,
    private val mode: FilterMode,
) {
    suspend operator fun invoke() {
        host.overlayController.updateColorMode(mode)
        // Only WarmToneLight sets a color and resets dim to 0.3; WarmToneDark changes only the
        // mode.
        val color = when (mode) {
            FilterMode.Temperature -> {
                host.overlayController.updateBlueLightColor(FilterColors.temperature.toArgb())
                // Returning here skips the shared color and dim updates below, so the Temperature
                // tint is applied but the dim amount stays as it was.
                return
            }
            FilterMode.WarmToneLight -> {
                ContextCompat.getColor(host.context, R.color.color_light_warm)
            }
            FilterMode.WarmToneDark -> {
                return
            }
        }
        host.overlayController.updateBlueLightColor(color)
        host.overlayController.updateDimAmount(0.3f)
    }
}
