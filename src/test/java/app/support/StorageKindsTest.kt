/*
 * Checks the storage kinds: opening a database through kind 0, and binding query arguments through
 * FunctionAdapter kind 0. It also covers the preference kinds 12, 15 and 17, and kind 13, which
 * turns a class loader's URLs into file-system roots. The database test opens a real SQLite file
 * through Robolectric, and the class-loader test builds its folder and jar in a temporary folder.
 */
package app.support

import android.database.Cursor
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.sqlite.db.SimpleSQLiteQuery
import files.ArchiveFileSystem
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import okio.Path.Companion.toPath
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URLClassLoader
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import java.util.zip.ZipEntry

@RunWith(RobolectricTestRunner::class)
class StorageKindsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun databaseOpensAndBindsQueryArguments() {
        val context = RuntimeEnvironment.getApplication()
        val steps = mutableListOf<String>()
        // Version 1, with a callback that records when create and open happen.
        val callback = object : DatabaseCallback(1) {
            override fun onCreate(db: SQLiteDatabase) {
                steps += "create"
                db.execSQL("CREATE TABLE t(n INTEGER)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

            override fun onOpen(db: SQLiteDatabase) {
                steps += "open"
            }
        }
        // With the third and sixth arguments false, the helper keeps the bare name "t.db".
        val plain = TaskDispatcher(0, DatabaseConfig(context, "t.db", false, callback, false, false))()
        assertEquals("t.db", (plain as SQLiteOpenHelper).databaseName)

        val helper = TaskDispatcher(0, DatabaseConfig(context, "t.db", true, callback, false, true))() as SQLiteOpenHelper
        assertEquals(File(context.noBackupFilesDir, "t.db").absolutePath, helper.databaseName)
        val db = helper.writableDatabase
        // A new file runs onCreate and then onOpen.
        assertEquals(listOf("create", "open"), steps)
        assertTrue(db.isWriteAheadLoggingEnabled)
        // Reads the private error-handler field by reflection, since SQLiteDatabase has no getter
        // for it.
        val errorHandler = SQLiteDatabase::class.java.getDeclaredField("mErrorHandler").apply { isAccessible = true }
        assertTrue(errorHandler.get(db) is DefaultDatabaseErrorHandler)

        for (n in 1..3) db.execSQL("INSERT INTO t VALUES(?)", arrayOf(n))
        val query = SimpleSQLiteQuery("SELECT n FROM t WHERE n > ?", arrayOf(1))
        // rawQueryWithFactory is given no arguments of its own. The factory hands creation to
        // FunctionAdapter kind 0, which binds the query's argument 1, so only rows 2 and 3 match.
        val cursor = db.rawQueryWithFactory(
            { _, driver, table, q -> FunctionAdapter(0, query)(null, driver, table, q) as Cursor },
            query.sql, null, ""
        )
        // Each element steps the cursor forward and then reads column 0.
        cursor.use { assertEquals(listOf(2, 3), List(it.count) { _ -> it.moveToNext(); it.getInt(0) }) }
        helper.close()
    }

    @Test
    fun storeKinds() {
        val keys = arrayOf(stringPreferencesKey("a"), stringPreferencesKey("b"))
        // Kind 12 gives one null per key, and an empty key array gives an empty array.
        assertArrayEquals(arrayOf(null, null), TaskDispatcher(12, keys)() as Array<*>)
        assertEquals(0, (TaskDispatcher(12, arrayOf<Preferences.Key<*>>())() as Array<*>).size)

        val file = File("x/settings.preferences_pb")
        val store = PreferenceDataStoreFactory.create { file }
        // Kind 15 returns the store itself.
        assertSame(store, TaskDispatcher(15, store)())
        // Kind 17 turns the file producer into the absolute okio path.
        assertEquals(file.absoluteFile.toOkioPath(), TaskDispatcher(17, { file })())
        for (name in listOf("settings.txt", "settings")) {
            // Names without the preferences_pb extension, including names with no extension at
            // all, fail with IllegalStateException.
            val e = assertThrows(IllegalStateException::class.java) { TaskDispatcher(17, { File(name) })() }
            assertEquals(
                "File extension for file: $name does not match required extension for Preferences file: preferences_pb",
                e.message
            )
        }
    }

    @Test
    fun classLoaderRootsListFolderThenJarIndex() {
        val dir = tmp.newFolder("dir")
        val jar = tmp.newFile("r.jar")
        // The jar gets a class entry and a text entry, one byte each.
        JarOutputStream(jar.outputStream(), Manifest()).use { out ->
            for (name in listOf("a/B.class", "a/c.txt")) {
                out.putNextEntry(ZipEntry(name))
                out.write(1)
            }
        }
        // A null parent limits the loader to these two URLs, folder first.
        val loader = URLClassLoader(arrayOf(dir.toURI().toURL(), jar.toURI().toURL()), null)
        // Kind 13 gives one root per URL, in URL order.
        val roots = TaskDispatcher(13, loader)() as List<*>
        assertEquals(2, roots.size)
        // A folder maps to the system file system at its own path.
        assertEquals(Pair(FileSystem.SYSTEM, dir.toOkioPath()), roots[0])
        // A jar maps to an ArchiveFileSystem rooted at "/".
        val (archive, root) = roots[1] as Pair<*, *>
        assertEquals("/".toPath(), root)
        assertEquals(jar.toOkioPath(), (archive as ArchiveFileSystem).zipPath)
        // The jar's index holds the manifest and a/c.txt but not a/B.class.
        assertEquals(setOf("/META-INF/MANIFEST.MF", "/a/c.txt"), archive.index.keys.map { it.toString() }.toSet())
    }
}
