/*
 * Forms a singly linked list of typeface results; each node reads its state's value once when it
 * is built, so typeface does not follow later changes.
 */
package common

import androidx.compose.runtime.State

/** Links a typeface result that may still change to those tracked before it; [typeface] is its value when tracked. */
class TypefaceTracker(val result: State<Any>, val next: TypefaceTracker?) {
    val typeface = result.value
}
