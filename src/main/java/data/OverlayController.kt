/*
 * Reads and writes the overlay settings through a Preferences DataStore. overlayState maps every
 * stored snapshot to an OverlayState, filling missing keys with defaults, and emits again after
 * each edit. Each update function writes one key in its own edit and suspends until that write has
 * finished. clearDimState removes the dim key, so readers fall back to DEFAULT_DIM_AMOUNT.
 */
package data

import android.content.Context
import androidx.compose.ui.graphics.toArgb
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.map
import theme.FilterColors

/** The overlay's settings as they are stored. */
data class OverlayState(
    val enabled: Boolean,
    val mode: FilterMode,
    val color: Int,
    val dimAmount: Float,
)

/**
 * Keeps the overlay settings in the Preferences DataStore "settings". Unset, the filter is off,
 * in Temperature mode and colour, at the dim amount that WarmToneLight resets to.
 */
class OverlayController(context: Context) {
    /**
     * DataStore allows only one active instance per file in a process; AppDeclaration declares
     * this class as a Koin single, which keeps it to one instance.
     */
    private val store = PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("settings") }

    val overlayState = store.data.map {
        OverlayState(
            it[ENABLED] ?: false,
            it[MODE]?.let(FilterMode::valueOf) ?: FilterMode.Temperature,
            it[COLOR] ?: FilterColors.temperature.toArgb(),
            it[DIM_AMOUNT] ?: DEFAULT_DIM_AMOUNT,
        )
    }

    suspend fun updateEnabled(enabled: Boolean) = store.edit { it[ENABLED] = enabled }

    suspend fun updateColorMode(mode: FilterMode) = store.edit { it[MODE] = mode.name }

    suspend fun updateBlueLightColor(color: Int) = store.edit { it[COLOR] = color }

    suspend fun updateDimAmount(amount: Float) = store.edit { it[DIM_AMOUNT] = amount }

    suspend fun clearDimState() = store.edit { it.remove(DIM_AMOUNT) }

    private companion object {
        /**
         * Only a missing key reads as 0.3; a stored 0.0 stays 0.0.
         */
        const val DEFAULT_DIM_AMOUNT = 0.3f
        val ENABLED = booleanPreferencesKey("enabled")
        val MODE = stringPreferencesKey("mode")
        val COLOR = intPreferencesKey("color")
        val DIM_AMOUNT = floatPreferencesKey("dim_amount")
    }
}
