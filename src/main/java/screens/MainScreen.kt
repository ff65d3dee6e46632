/*
 * Renders the settings screen from the view model's state flow, and draws nothing until the first
 * state arrives. The switch and the mode rows call the view model directly. The slider keeps a
 * local copy of the dim amount, so the thumb follows the finger while each change is also sent to
 * be stored. That copy is replaced whenever the stored amount changes. Mode labels come from
 * MODE_LABELS.
 */
package screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import data.FilterMode
import telvavel.screendimmer.bluelightfilter.R
import kotlin.math.roundToInt

/** The overlay's stored state, with the controls that change it. */
@Composable
fun MainScreen(viewModel: MainViewModel) {
    // state starts as null from stateIn, so the first composition returns here.
    val state = viewModel.state.collectAsState().value ?: return
    // Keyed on the stored amount: a new stored value, such as 0.3 after clearDimState, replaces
    // the local copy, while dragging changes only the local copy.
    var dimAmount by remember(state.dimAmount) { mutableFloatStateOf(state.dimAmount) }
    MaterialTheme {
        Surface {
            Column(Modifier.safeDrawingPadding().padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.filter), Modifier.padding(end = 16.dp))
                    // The switch passes its new checked value straight to setEnabled.
                    Switch(state.enabled, viewModel::setEnabled)
                }
                for (mode in FilterMode.entries) {
                    // The whole row is the click target; the radio button's null onClick leaves it
                    // without a handler of its own.
                    Row(Modifier.selectable(state.mode == mode) { viewModel.setMode(mode) }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(state.mode == mode, null)
                        // getValue throws NoSuchElementException for a mode missing from
                        // MODE_LABELS, so every new FilterMode needs an entry there.
                        Text(stringResource(MODE_LABELS.getValue(mode)))
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(24.dp).background(Color(state.color)))
                    // The label shows the stored amount rounded to a whole percent, so 0.3 shows
                    // as 30 and 0.256 shows as 26.
                    Text(stringResource(R.string.dim_amount, (state.dimAmount * 100).roundToInt()), Modifier.padding(start = 16.dp))
                }
                // Slider's default range is 0 to 1, the same range Overlay uses for alpha.
                Slider(dimAmount, { dimAmount = it; viewModel.setDimAmount(it) })
                Button(viewModel::clearDimState) { Text(stringResource(R.string.clear_dim)) }
            }
        }
    }
}

private val MODE_LABELS = mapOf(
    FilterMode.Temperature to R.string.mode_temperature,
    FilterMode.WarmToneLight to R.string.mode_warm_light,
    FilterMode.WarmToneDark to R.string.mode_warm_dark,
)
