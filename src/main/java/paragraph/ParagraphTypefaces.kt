/*
 * Holds a paragraph's resolver and the head of its tracked-result list, which is null until a
 * result is tracked.
 */
package paragraph

import common.TypefaceTracker
import font.TypefaceResolver

/** A paragraph's typeface resolver and the changeable results it has tracked, newest first. */
class ParagraphTypefaces(val resolver: TypefaceResolver) {
    var resolvedTypefaces: TypefaceTracker? = null
}
