/*
 * Parses zip central directory headers into entries keyed by absolute path. readEntry is called
 * once per header with the reader on its first byte, and it consumes the whole header, including
 * the variable name, extra and comment fields, so the next call starts on the next header.
 * buildIndex then maps each path to its entry for lookup.
 */
package archive

import okio.BufferedSource
import okio.Path
import okio.Path.Companion.toPath
import java.io.IOException

/** One central-directory entry: the offset of its local header and its path under [ResourceRoots.root]. */
class ArchiveEntry(val offset: Long, val path: Path)

/** The end of central directory record's fields that locate the entries. */
class EndRecord(val entryCount: Long, val directoryOffset: Long, val commentLength: Int)

object ResourceRoots {
    val root = "/".toPath()
}

object ArchiveReader {
    /**
     * Integer.toHexString prints the unsigned form, so toHex(255) gives "0xff" and toHex(-1) gives
     * "0xffffffff".
     */
    fun toHex(value: Int) = "0x" + Integer.toHexString(value)

    /** Reads one central directory file header, leaving [reader] at the next one. */
    fun readEntry(reader: BufferedSource): ArchiveEntry {
        val signature = reader.readIntLe()
        // A header that does not start with the expected signature is rejected with an IOException
        // that names both values in hex.
        if (signature != 33639248) {
            throw IOException("bad zip: expected " + toHex(33639248) + " but was " + toHex(signature))
        }
        // Two versions, flags, method, time, date, CRC and both sizes come before the lengths.
        reader.skip(24L)
        // The lengths are unsigned 16-bit little-endian values; the mask turns a short read as -1
        // back into 65535.
        val nameLength = reader.readShortLe().toLong() and 0xffff
        val extraLength = reader.readShortLe().toLong() and 0xffff
        val commentLength = reader.readShortLe().toLong() and 0xffff
        // The start disk and the two attribute fields come before the local header offset.
        reader.skip(8L)
        // The offset is unsigned 32-bit, so the mask turns a value read as -1 into 4294967295.
        val offset = reader.readIntLe().toLong() and 0xffffffffL
        val name = reader.readUtf8(nameLength)
        // Skipping the extra and comment fields leaves the reader on the next header.
        reader.skip(extraLength + commentLength)
        // The name "a/b.txt" becomes the path "/a/b.txt".
        return ArchiveEntry(offset, ResourceRoots.root / name)
    }

    /**
     * associateBy keeps the last entry for a path that appears twice.
     */
    fun buildIndex(entries: List<ArchiveEntry>) = entries.associateBy { it.path }
}
