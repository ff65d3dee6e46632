package app.support

import okio.Path
import okio.Path.Companion.toOkioPath
import java.io.File

object PathSupport {
    fun toPath(file: File) = file.toOkioPath()

    /** Class files are left out of a resource index. */
    fun shouldKeep(path: Path) = !path.name.endsWith(".class", ignoreCase = true)
}
