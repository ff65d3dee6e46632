/*
 * Describes how a font request becomes a typeface result. Results are typed as State, so a fixed
 * result and one that may still change share a single type; style and synthesis travel as plain
 * ints.
 */
package font

import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/** Resolves a font to a typeface result: a [ResolvedTypeface], or a state that may still change. */
fun interface TypefaceResolver {
    /**
     * synthesis takes TypefaceSynthesis flag values, so 3 (1 | 2) asks for both weight and style
     * to be synthesized.
     */
    fun resolve(family: FontFamily?, weight: FontWeight, style: Int, synthesis: Int): State<Any>
}

/** Synthesis flags: 1 weight, 2 style. */
class TypefaceSynthesis(val value: Int)

/** A result that will not change. */
class ResolvedTypeface(override val value: Any) : State<Any>
