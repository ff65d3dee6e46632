/*
 * Hands SQLiteOpenHelper's open steps to a DatabaseCallback, whose version becomes the schema
 * version the helper opens at. The helper calls onCreate, onUpgrade and onOpen itself while
 * opening, and each is passed on to the callback unchanged. getWritableDatabase wraps the open
 * with a single recovery attempt.
 */
package app.support

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

/** The steps a [DatabaseHelper] hands on for a database at [version]. */
abstract class DatabaseCallback(val version: Int) {
    abstract fun onCreate(db: SQLiteDatabase)
    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    open fun onOpen(db: SQLiteDatabase) {}
}

class DatabaseConfig(
    val context: Context,
    val name: String?,
    val useNoBackupDirectory: Boolean,
    val callback: DatabaseCallback,
    val allowDataLossOnRecovery: Boolean,
    val writeAheadLoggingEnabled: Boolean
)

class DatabaseHelper(
    private val context: Context,
    name: String?,
    errorHandler: DatabaseErrorHandler,
    private val callback: DatabaseCallback,
    private val allowDataLossOnRecovery: Boolean
) : SQLiteOpenHelper(context, name, null, callback.version, errorHandler) {
    override fun onCreate(db: SQLiteDatabase) = callback.onCreate(db)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
        callback.onUpgrade(db, oldVersion, newVersion)

    override fun onOpen(db: SQLiteDatabase) = callback.onOpen(db)

    // With data loss allowed, a database that fails to open is deleted and made anew.
    override fun getWritableDatabase(): SQLiteDatabase = try {
        super.getWritableDatabase()
    } catch (e: SQLiteException) {
        // A null name is an in-memory database with no file to delete, so the original error is
        // rethrown, as it is when data loss is not allowed.
        if (!allowDataLossOnRecovery || databaseName == null) throw e
        context.deleteDatabase(databaseName)
        // A second failure is not caught, so its SQLiteException reaches the caller.
        super.getWritableDatabase()
    }
}
