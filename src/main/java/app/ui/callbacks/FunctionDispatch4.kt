/*
 * A four-argument callback whose behaviour depends on type and which acts on the captured state.
 * Type 0 logs a watermark editor change and writes an EditorWatermarkDraft built from the four
 * arguments into state, which must be a MutableState. Any other type treats state as a
 * SupportSQLiteQuery. It copies that query's bindings onto the platform SQLiteQuery through an
 * adapter, then returns a SQLiteCursor, with arguments in the order of
 * SQLiteDatabase.CursorFactory.newCursor.
 */
package app.ui.callbacks

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.compose.runtime.MutableState
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery
import app.logging.RenderRegistry
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.WatermarkSource

// Four-argument lambda; [type] selects which body runs, [state] is the captured value.
class FunctionDispatch4(
    val state: Any,
    val type: Int,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    /**
     * Arguments are cast per branch; a wrong type throws ClassCastException.
     */
    override fun invoke(
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
    ): Any? = when (type) {
        0 -> {
            val isPhoto = arg1 as Boolean
            val settings = arg2 as WatermarkSettings
            val parameter = arg3 as WatermarkParameter?
            val source = arg4 as WatermarkSource?
            val logger = RenderRegistry.logger
            // The tag is set right before the log call, so the message carries it.
            logger.tag("WM_STYLE_TRACE")
            logger.log(
                "editor-on-state-changed isPhoto=%s settings=%s source=%s parameter=%s",
                isPhoto,
                settings,
                source,
                parameter,
            )
            (state as MutableState<EditorWatermarkDraft>).value =
                EditorWatermarkDraft(
                    isPhoto,
                    settings,
                    parameter,
                    source,
                )
            // Returns Unit after replacing the whole draft, so observers of the state see one
            // update.
            Unit
        }
        else -> {
            // The first argument, the database, is never read in this branch.
            val query = arg4 as SQLiteQuery
            (state as SupportSQLiteQuery).bindTo(object : SupportSQLiteProgram {
                // Each binding call is forwarded with the same index and value, so the query's
                // arguments land on the platform query unchanged.
                override fun bindNull(index: Int) = query.bindNull(index)
                override fun bindLong(index: Int, value: Long) = query.bindLong(index, value)
                override fun bindDouble(index: Int, value: Double) = query.bindDouble(index, value)
                override fun bindString(index: Int, value: String) = query.bindString(index, value)
                override fun bindBlob(index: Int, value: ByteArray) = query.bindBlob(index, value)
                override fun clearBindings() = query.clearBindings()
                override fun close() = query.close()
            })
            // The cursor uses the driver and edit table as given; either may be null.
            SQLiteCursor(arg2 as SQLiteCursorDriver?, arg3 as String?, query)
        }
    }
}
