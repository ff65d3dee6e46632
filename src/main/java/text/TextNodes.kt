/*
 * Two invalidatable text nodes, each holding an optional substitution, one styled and one plain,
 * which is null until it is set.
 */
package text

import androidx.compose.ui.text.AnnotatedString
import layout.Invalidatable

class StyledTextNode : Invalidatable() {
    var substitution: AnnotatedString? = null
}

class PlainTextNode : Invalidatable() {
    var substitution: String? = null
}
