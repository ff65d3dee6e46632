/*
 * Serves as a four-argument function value whose kind picks one of two jobs. For kind 0 it binds
 * the SupportSQLiteQuery held in target to the incoming SQLiteQuery and returns a new SQLiteCursor
 * over it. For any other kind it resolves a font family, weight, style and synthesis through the
 * resolver of the ParagraphTypefaces in target and returns the resulting Typeface.
 */
package app.support

import common.TypefaceTracker

import font.ResolvedTypeface
import androidx.compose.ui.text.font.FontFamily
import font.TypefaceResolver
import androidx.compose.ui.text.font.FontStyle
import font.TypefaceSynthesis
import androidx.compose.ui.text.font.FontWeight

import paragraph.ParagraphTypefaces

import androidx.sqlite.db.SupportSQLiteQuery

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteQuery
import android.graphics.Typeface

import kotlin.jvm.internal.Lambda

/**
 * Four-argument callback: kind 0 binds a query and builds its cursor,
 * any other kind resolves a typeface.
 */
class FunctionAdapter(
val kind: Int,
  val target: Any?
) : Lambda<Any?>(4), (Any?,Any?,Any?,Any?) -> Any? {
 override fun invoke(
     p1: Any?,
     p2: Any?,
     p3: Any?,
     p4: Any?
 ): Any? {
     when (kind) {
         0 -> {
             // p1 is not read in this branch; the driver, edit table and query arrive in p2 to p4.
             val driver = p2 as SQLiteCursorDriver?
             val editTable = p3 as String?
             val query = p4 as SQLiteQuery?
             (target as SupportSQLiteQuery).bindTo(QueryReference(query!!))
             return SQLiteCursor(driver, editTable, query)
         }
         else -> {
             val typefaces = target as ParagraphTypefaces
             val resolver = typefaces.resolver as TypefaceResolver
             val result = resolver.resolve(
                 p1 as FontFamily?,
                 p2 as FontWeight,
                 (p3 as FontStyle).value,
                 (p4 as TypefaceSynthesis).value
             )
             val typeface: Typeface
             // A ResolvedTypeface already carries its Typeface; any other result is wrapped in a
             // TypefaceTracker that becomes the new head of resolvedTypefaces, so each such result
             // adds one tracker in front of the earlier ones.
             if (result !is ResolvedTypeface) {
                 // Track the new result ahead of the previously resolved ones
                 val tracker = TypefaceTracker(result, typefaces.resolvedTypefaces)
                 typefaces.resolvedTypefaces = tracker
                 typeface = tracker.typeface as Typeface
             } else {
                 typeface = result.value as Typeface
             }
             return typeface
         }
     }
 }
}
