/*
 * Runs the overlay's use cases for the main screen and shares the stored overlay state with it.
 * Each setter starts its use case as a coroutine in viewModelScope and returns at once. Dim amount
 * updates replace one another, so a fast drag keeps only the newest update as the job it tracks.
 */
package screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import data.FilterMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import usecases.ClearDimState
import usecases.DimAmountUpdate
import usecases.OverlayStateHost
import usecases.ScreenHost
import usecases.ScreenTintUpdate
import usecases.TelvaVelToggle

/** Runs the overlay's use cases for the main screen, which shows [state]. */
class MainViewModel(
    private val host: ScreenHost,
    private val stateHost: OverlayStateHost,
) : ViewModel() {
    /**
     * Eagerly starts collecting as soon as the view model exists, and the value stays null until
     * the first stored state arrives.
     */
    val state = stateHost.stateDataSource.overlayState.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    private var dimAmountUpdate: Job? = null

    fun setEnabled(enabled: Boolean) = runUseCase { TelvaVelToggle(host, enabled)() }

    fun setMode(mode: FilterMode) = runUseCase { ScreenTintUpdate(host, mode)() }

    /** A newer amount cancels the one still waiting to be stored. */
    fun setDimAmount(amount: Float) {
        // cancel() only stops a job that is still running; an update that has already finished
        // stays stored.
        dimAmountUpdate?.cancel()
        dimAmountUpdate = runUseCase { DimAmountUpdate(host, amount)() }
    }

    fun clearDimState() = runUseCase { ClearDimState(stateHost)() }

    /**
     * Every use case runs in viewModelScope, so any that are still running are cancelled when the
     * view model is cleared.
     */
    private fun runUseCase(block: suspend () -> Unit) = viewModelScope.launch { block() }
}
