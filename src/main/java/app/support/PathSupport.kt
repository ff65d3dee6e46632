/*
 * Filters paths for a resource index by file name, so "A.CLASS" is dropped just like "a.class".
 */
package app.support

import okio.Path

object PathSupport {
    /** Class files are left out of a resource index. */
    fun shouldKeep(path: Path) = !path.name.endsWith(".class", ignoreCase = true)
}
