/*
 * Runs one of many unrelated no-argument tasks on the object held in target, chosen by kind in a
 * single when. The tasks include opening a SQLite helper, fetching Koin-scoped objects and view
 * models, invalidating text, draw and layout nodes, building input and WorkManager objects,
 * scanning the class loader's directories and jar files for resource roots, and filtering
 * navigation back-stack entries. The two secondary constructors fix kind to 8 or 24 and keep their
 * first argument as target. Each call works only on its own target, and no call depends on an
 * earlier one.
 */
package app.support

import data.OverlayController

import ui.CallbackGate

import runtime.NamedWorkTask
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

import androidx.work.WorkManager
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkManagerImpl

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import files.ArchiveFileSystem
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import okio.buffer

import archive.ArchiveEntry
import archive.ArchiveReader
import archive.EndRecord
import archive.ResourceRoots

import common.InputTarget
import common.ViewRef

import android.content.Context
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.ViewModelStoreOwner

import graphics.LayerScope
import graphics.LayerSource
import graphics.LayerSourceImpl

import screens.MainViewModel

import java.io.File
import java.io.IOException
import java.net.URI
import java.util.ArrayList
import java.util.Collections

import telvavel.screendimmer.bluelightfilter.MainActivity
import telvavel.screendimmer.bluelightfilter.worker.OverlayService

import layout.Coordinator
import layout.Invalidation
import layout.MeasureState
import layout.Node
import layout.NodeDelegate

import platform.HostOwner
import platform.HostView

import animation.TransitionSync

import text.PlainTextNode
import text.StyledTextNode

import drawing.DrawNode

import geometry.PackedSize

import painter.PainterSizeState

import input.InputSession

import store.FileProducer
import androidx.datastore.preferences.core.Preferences

import androidx.datastore.core.DataStore

import navigation.GraphInflater
import navigation.RouteEntry
import navigation.RoutePattern

import kotlin.jvm.internal.Lambda

/**
 * Zero-argument callback; [kind] selects the task that runs on [target].
 */
class TaskDispatcher(
  val kind: Int,
  val target: Any?
) : Lambda<Any?>(0), () -> Any? {
 constructor(source: LayerSource, value: Long): this(8, source)
 constructor(view: HostView, owner: HostOwner): this(24, view)
 override fun invoke(): Any? {
     when(kind) {
         0->{
             val config = target as DatabaseConfig
             val openHelper: SQLiteOpenHelper =

                 if (Build.VERSION.SDK_INT < 23 || config.name == null || !config.useNoBackupDirectory) {
                     DatabaseHelper(
                         config.context, config.name, DefaultDatabaseErrorHandler(),
                         config.callback,
                         config.allowDataLossOnRecovery
                     )
                 } else {
                     val noBackupFile =
                         File(config.context.noBackupFilesDir, config.name).absolutePath
                     DatabaseHelper(
                         config.context,
                         noBackupFile,
                         DefaultDatabaseErrorHandler(),
                         config.callback,
                         config.allowDataLossOnRecovery
                     )
                 }
             // Write-ahead logging is configured before the helper is returned and before any
             // database is opened, so the setting takes effect on the first open.
             openHelper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled)
             return openHelper
         }
         1->{
             val activity = target as MainActivity
             val store = activity.viewModelStore
             val extras = activity.defaultViewModelCreationExtras
             val scope = activity.getKoinScope()
             // MainViewModel is resolved against the activity's ViewModelStore, with the
             // activity's default creation extras and Koin scope. Repeated calls on the same
             // activity therefore get the stored instance rather than a new one.
             return resolveViewModel(MainViewModel::class, store, null, extras, null, scope, null)
         }
         2->{
             val node = target as StyledTextNode
             // Clearing substitution and then invalidating semantics, measurement and draw makes
             // all three be recomputed without it. True is returned to the caller.
             node.substitution = null
             Invalidation.invalidateSemantics(node)
             Invalidation.invalidateMeasurement(node)
             Invalidation.invalidateDraw(node)
             return true
         }
         3->{
             val node = target as PlainTextNode
             // These are the same steps as kind 2, applied to the plain-text node type.
             node.substitution = null
             Invalidation.invalidateSemantics(node)
             Invalidation.invalidateMeasurement(node)
             Invalidation.invalidateDraw(node)
             return true
         }
         4-> {
             val view = (target as ViewRef).view
             // The service is looked up through the context of the view held by the ViewRef, not
             // through an application context.
             val systemService = view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
             return systemService as InputMethodManager
         }
         // Passing false as fullEditor creates a connection without full editor support.
         5 ->return BaseInputConnection((target as InputTarget).view, false)
         6 -> {
             Invalidation.invalidateDraw(target as DrawNode)
             return Unit
         }
         7 -> {
             val gate = target as CallbackGate
             // The callback runs only while blocked is false. A null callback is skipped, and Unit
             // is returned either way.
             if (!gate.blocked.value) {
                 gate.callback?.invoke()
             }
             return Unit
         }
         8->{
             target as LayerSourceImpl
             throw NullPointerException()
         }
         9->{
             val painterState = target as PainterSizeState
             // 9205357640488583168L marks an unspecified size
             if (painterState.size.value.packed != 9205357640488583168L) {
                 val size = painterState.size
                 val packed = size.value.packed
                 if (packed == 9205357640488583168L) {
                     throw IllegalStateException("Size is unspecified")
                 }
                 // -0x7fffffff80000000L is the sign bit of both 32-bit halves
                 val bits = (((-0x7fffffff80000000L and packed) ushr 31) * -1).inv() and packed
                 // This takes a bitwise and of the low and high 32-bit halves of bits, so the test
                 // holds only when the two halves share at least one set bit.
                 if ((bits and 0xffffffffL and (bits ushr 32)) != 0L) {
                     (size as MutableState<*>).value as PackedSize
                     throw NullPointerException()
                 }
             }
             return null
         }
         10-> return target as InputSession
         11-> {
             // The OverlayController is taken from the service's Koin scope with no qualifier and
             // no parameters.
             return (target as OverlayService).getKoinScope()
                 .get(OverlayController::class, null, null)
         }
         // The array has one null slot per key, so an empty key array gives an empty array.
         12-> return arrayOfNulls<Preferences.Pair<*>>((target as Array<Preferences.Key<*>>).size)
         13-> {
             val appClassLoader = target as ClassLoader
             val scanResults = ArrayList<Pair<Any, Any>>()
             // First pass: each root the loader reports for the empty resource name that lives on
             // the local file system, with protocol file, becomes a pair of the system file system
             // and its okio path. Roots with any other protocol are dropped.
             for (dir in Collections.list(
                     appClassLoader.getResources("")
                 )) {
                 val root = if (dir.protocol != "file") {
                     null
                 } else {
                     Pair(FileSystem.SYSTEM, File(dir.toURI()).toOkioPath())
                 }
                 if (root != null) {
                     scanResults.add(root)
                 }
             }
             val scanResultsJar = ArrayList<Pair<Any, Any>>()
             // Second pass: jars are found through their META-INF/MANIFEST.MF resources, so a jar
             // without a manifest is not seen here. Only jar:file: URLs that contain a '!' are
             // opened.
             for (resource in Collections.list(
                     appClassLoader.getResources("META-INF/MANIFEST.MF")
                 )) {
                 val urlString = resource.toString()
                 var root: Pair<Any, Any>? = null
                 if (urlString.startsWith("jar:file:")) {
                     val contentIndex = urlString.lastIndexOf("!")
                     if (contentIndex != -1) {
                         // Index 4 skips the leading jar: prefix and the end index drops
                         // everything from the last '!', leaving the file: URL of the jar itself.
                         val jarUrl = urlString.substring(4, contentIndex)
                         val jarPath = File(URI.create(jarUrl)).toOkioPath()
                         val fileSystem = FileSystem.SYSTEM
                         val handle = fileSystem.openReadOnly(jarPath)

                         // use closes the read-only handle once the central directory has been
                         // read, including when reading throws.
                         val archive = handle.use {
                             // Scan backwards from the end for the end of central directory record
                             val scanStart = handle.size() - 22
                             if (scanStart < 0L) {
                                 throw IOException("not a zip: size=" + handle.size())
                             }
                             // The search goes back at most 65536 bytes past the first candidate,
                             // which covers any comment whose length fits the 16-bit
                             // comment-length field. It never goes before offset 0.
                             val scanStop = Math.max(scanStart - 65536L, 0L)
                             var recordOffset = scanStart
                             var diskNumber = 0
                             var directoryDisk = 0
                             var diskEntryCount = 0L
                             var totalEntryCount = 0L
                             var reader = handle.source(recordOffset).buffer()
                             // Each pass reads four bytes at recordOffset. On a signature match
                             // the four 16-bit counts are read as unsigned values and the loop
                             // exits with the reader left open for the parse below; otherwise the
                             // reader is closed and the offset moves back by one byte.
                             while (true) {
                                 try {
                                     if (reader.readIntLe() == 101010256) {
                                         diskNumber = reader.readShortLe().toInt() and 0xffff
                                         directoryDisk = reader.readShortLe().toInt() and 0xffff
                                         diskEntryCount = (reader.readShortLe().toInt() and 0xffff).toLong()
                                         totalEntryCount = (reader.readShortLe().toInt() and 0xffff).toLong()
                                         break
                                     }
                                 } catch (e: Throwable) {
                                     reader.close()
                                     throw e
                                 }
                                 reader.close()
                                 recordOffset += -1L
                                 if (recordOffset < scanStop) {
                                     throw IOException("not a zip: end of central directory signature not found")
                                 }
                                 reader = handle.source(recordOffset).buffer()
                             }

                             var record: EndRecord
                             val commentLength: Int
                             try {
                                 // Only single-disk archives are accepted: both disk numbers must
                                 // be 0, and the per-disk and total entry counts must match.
                                 if (diskEntryCount != totalEntryCount || diskNumber != 0 || directoryDisk != 0) {
                                     throw IOException("unsupported zip: spanned")
                                 }
                                 // This skips the 4-byte central directory size, then reads the
                                 // unsigned 32-bit directory offset and the comment length. The
                                 // comment is read only to move past it.
                                 reader.skip(4L)
                                 val directoryOffset = reader.readIntLe().toLong() and 0xffffffffL
                                 commentLength = reader.readShortLe().toInt() and 0xffff
                                 record = EndRecord(diskEntryCount, directoryOffset, commentLength)
                                 reader.readUtf8(commentLength.toLong())
                             } catch (e: Throwable) {
                                 reader.close()
                                 throw e
                             }
                             reader.close()

                             // A zip64 locator may precede the record and point to a zip64 record
                             val locatorOffset = recordOffset - 20
                             if (locatorOffset > 0L) {
                                 handle.source(locatorOffset).buffer().use { locator ->
                                     if (locator.readIntLe() == 117853008) {
                                         val locatorDisk = locator.readIntLe()
                                         val zip64Offset = locator.readLongLe()
                                         // A disk total other than 1, or a locator disk other than
                                         // 0, means a spanned archive and is rejected.
                                         if (locator.readIntLe() != 1 || locatorDisk != 0) {
                                             throw IOException("unsupported zip: spanned")
                                         }
                                         // When a zip64 record is present, its 64-bit entry count
                                         // and directory offset replace the 32-bit values taken
                                         // from the end record, while the comment length carries
                                         // over.
                                         handle.source(zip64Offset).buffer().use { zip64 ->
                                             val signature = zip64.readIntLe()
                                             if (signature != 101075792) {
                                                 throw IOException(
                                                     "bad zip: expected " + ArchiveReader.toHex(101075792) +
                                                         " but was " + ArchiveReader.toHex(signature)
                                                 )
                                             }
                                             // This skips the 8-byte record size and the two
                                             // 2-byte version fields before the disk numbers.
                                             zip64.skip(12L)
                                             val zip64Disk = zip64.readIntLe()
                                             val zip64DirectoryDisk = zip64.readIntLe()
                                             val zip64EntryCount = zip64.readLongLe()
                                             if (zip64EntryCount != zip64.readLongLe() || zip64Disk != 0 || zip64DirectoryDisk != 0) {
                                                 throw IOException("unsupported zip: spanned")
                                             }
                                             // This skips the 8-byte central directory size to
                                             // reach the 64-bit directory offset.
                                             zip64.skip(8L)
                                             val zip64DirectoryOffset = zip64.readLongLe()
                                             record = EndRecord(zip64EntryCount, zip64DirectoryOffset, commentLength)
                                         }
                                     }
                                 }
                             }

                             val directoryOffset = record.directoryOffset
                             val entries = ArrayList<ArchiveEntry>()
                             handle.source(directoryOffset).buffer().use { directory ->
                                 val entryCount = record.entryCount
                                 // Exactly entryCount entries are read in order. An entry whose
                                 // local header offset is at or past the directory start is
                                 // rejected, and only paths that PathSupport.shouldKeep accepts go
                                 // into the index.
                                 for (index in 0L until entryCount) {
                                     val entry = ArchiveReader.readEntry(directory)
                                     if (entry.offset >= directoryOffset) {
                                         throw IOException("bad zip: local file header offset >= central directory offset")
                                     }
                                     if (PathSupport.shouldKeep(entry.path)) {
                                         entries.add(entry)
                                     }
                                 }
                             }
                             ArchiveFileSystem(jarPath, fileSystem, ArchiveReader.buildIndex(entries))
                         }
                         root = Pair(archive, ResourceRoots.root)
                     }
                 }
                 if (root != null) {
                     scanResultsJar.add(root)
                 }
             }
             // Directory roots come first, then jar roots, each in the order the loader reported
             // them.
             return scanResults + scanResultsJar
         }
         14->{
             val runtime = target as WorkManagerImpl
             val workDatabase = runtime.workDatabase
             val task = NamedWorkTask(workDatabase, "TelvaVelWorker", runtime, 4)
             // The task runs inside one transaction, so if run throws, setTransactionSuccessful is
             // skipped, the changes roll back, and the exception propagates before the schedulers
             // are reached.
             workDatabase.beginTransaction()
             try {
                 task.run()
                 workDatabase.setTransactionSuccessful()
             } finally {
                 workDatabase.endTransaction()
             }
             // Scheduling happens only after the transaction has ended, so the schedulers see the
             // committed work state.
             Schedulers.schedule(runtime.configuration, runtime.workDatabase, runtime.schedulers)
             return Unit
         }
         15-> return target as DataStore<*>
         16 -> return SavedStateHandles.viewModelOf(target as ViewModelStoreOwner)
         17 -> {
             val file = (target as FileProducer).invoke() as File
             val name = file.name
             // Only the text after the last dot counts, so settings.preferences_pb passes while a
             // name with no dot gives an empty extension and fails.
             if (name.substringAfterLast('.', "") != "preferences_pb") {
                 throw IllegalStateException(
                     "File extension for file: " + file +
                         " does not match required extension for Preferences file: preferences_pb"
                 )
             }
             // The absolute file is converted, so a relative path from the producer is resolved
             // against the working directory at the time of this call.
             return file.absoluteFile.toOkioPath()
         }
         18->{
             val delegate = (target as Node).delegate
             // Layout is requested on the main measure state, and on the lookahead state only when
             // the node has one.
             delegate.measureState.layoutRequested = true
             val lookahead = delegate.lookaheadState
             if (lookahead != null) {
                 lookahead.layoutRequested = true
             }
             return Unit
         }
         19->{
             val measureState = target as MeasureState
             val delegate = measureState.delegate
             delegate.childOrderCounter = 0

             // Remember the previous placement order and mark all children as not yet placed
             val children = delegate.node.children()
             val childCount = children.size
             if (childCount > 0) {
                 val content = children.content
                 var index = 0
                 do {
                     // Each child's current order is saved as previousOrder for the comparison
                     // after placement. Before placeChildren runs, order is reset to
                     // Int.MAX_VALUE, placed to false, and a usage of 2 becomes 3.
                     val child = (content[index] as Node).delegate.measureState
                     child.previousOrder = child.order
                     child.order = Int.MAX_VALUE
                     child.placed = false
                     if (child.usage == 2) {
                         child.usage = 3
                     }
                 } while (++index < childCount)
             }

             // usedByParent is cleared on every child before placement, so after placeChildren it
             // holds only what this pass read.
             val layoutDelegate = measureState.delegate
             val children2 = layoutDelegate.node.children()
             val childCount2 = children2.size
             if (childCount2 > 0) {
                 val content = children2.content
                 var index = 0
                 do {
                     (content[index] as Node).delegate.measureState.alignments.usedByParent = false
                 } while (++index < childCount2)
             }

             // Placement must sit between the two reset loops and the two check loops, because the
             // checks read the values those resets saved or cleared.
             measureState.innerCoordinator().measureResult().placeChildren()

             // Children whose placement order changed need a reordered, redrawn parent
             val node = layoutDelegate.node
             val children3 = node.children()
             val childCount3 = children3.size
             if (childCount3 > 0) {
                 val content = children3.content
                 var index = 0
                 do {
                     val child = content[index] as Node
                     // Each child whose place order differs from its saved order calls
                     // onChildrenReordered and invalidateLayer on the parent, possibly once per
                     // changed child. For example, previousOrder 2 with placeOrder 0 triggers both
                     // calls, and previousOrder 1 with placeOrder Int.MAX_VALUE also marks the
                     // child not placed.
                     if (child.delegate.measureState.previousOrder != child.placeOrder()) {
                         node.onChildrenReordered()
                         node.invalidateLayer()
                         if (child.placeOrder() == Int.MAX_VALUE) {
                             child.delegate.measureState.markNotPlaced()
                         }
                     }
                 } while (++index < childCount3)
             }

             val children4 = node.children()
             val childCount4 = children4.size
             if (childCount4 > 0) {
                 val content = children4.content
                 var index = 0
                 do {
                     val alignments = (content[index] as Node).delegate.measureState.alignments
                     // What placement read stays in usedByParent and is kept for the next pass.
                     alignments.previousUsedByParent = alignments.usedByParent
                 } while (++index < childCount4)
             }
             return Unit
         }
         20 ->{
             val delegate = target as NodeDelegate
             delegate.snapshotObserver().observe(delegate.layoutBlock)
             return Unit
         }
         21->{
             (target as Coordinator).wrapped?.refreshLayer()
             return Unit
         }
         22->{
             val scope = Coordinator.layerScope
             (target as (LayerScope) -> Unit)(scope)
             // The target block runs first because the outline is built from the shape, size,
             // layout direction and density that the block leaves in the shared layerScope.
             scope.outline = scope.shape.createOutline(scope.size, scope.direction, scope.density)
             return Unit
         }
         23->{
             return target
         }
            24 ->{
                return Unit
            }
            25 -> {
                return GraphInflater()
            }
         26 -> return RoutePattern(target as String)
         27 -> {
            val sync = target as TransitionSync
            val track = sync.track
            // Without a track the duration is 0. Otherwise the total duration's numeric value is
            // converted with toLong, which truncates a fractional number.
            sync.durationNanos = if (track != null) (track.totalDuration.value as Number).toLong() else 0L
            return Unit
         }
         28-> {
             return WorkManager.getInstance(target as Context)
         }
         else -> return ((target as State<*>).value as List<*>).filter {
             (it as RouteEntry).destination.navigatorName == "composable"
         }
     }
 }
}
