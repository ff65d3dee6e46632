package ui

import androidx.compose.runtime.MutableState

/** Runs [callback] through TaskDispatcher kind 7 unless [blocked] holds true. */
class CallbackGate(val blocked: MutableState<Boolean>, val callback: (() -> Unit)?)
