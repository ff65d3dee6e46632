/*
 * Adapts an Android SQLiteProgram to the SupportSQLiteProgram interface by forwarding every call
 * unchanged. Indices therefore follow SQLite's rule of starting at 1, and close() closes the
 * wrapped program.
 */
package app.support

import android.database.sqlite.SQLiteProgram
import androidx.sqlite.db.SupportSQLiteProgram

/** Binds a query's arguments straight into [program]. */
class QueryReference(private val program: SQLiteProgram) : SupportSQLiteProgram {
    override fun bindNull(index: Int) = program.bindNull(index)
    override fun bindLong(index: Int, value: Long) = program.bindLong(index, value)
    override fun bindDouble(index: Int, value: Double) = program.bindDouble(index, value)
    override fun bindString(index: Int, value: String) = program.bindString(index, value)
    override fun bindBlob(index: Int, value: ByteArray) = program.bindBlob(index, value)
    override fun clearBindings() = program.clearBindings()
    override fun close() = program.close()
}
