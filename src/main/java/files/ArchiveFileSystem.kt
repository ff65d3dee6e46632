package files

import archive.ArchiveEntry
import okio.FileSystem
import okio.Path

/** The zip at [zipPath] on [fileSystem], with its entries indexed by path. */
class ArchiveFileSystem(val zipPath: Path, val fileSystem: FileSystem, val index: Map<Path, ArchiveEntry>)
