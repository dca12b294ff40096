/*
 * Packs several unrelated one-argument functions into one class and picks the behaviour by the
 * integer kind given at construction. The cases format a float as a zoom label, narrow a coroutine
 * context element to a dispatcher type, test for null, return the argument or Unit, and trim or
 * filter text lines. Others count, list or delete rows of analytics_events through a SQLite
 * connection. Each case casts the argument to the type it expects, so a wrong argument throws
 * ClassCastException. Unmatched kinds, 3 among them, return true.
 */
package app.camera4

import kotlin.Function1 as ValueCallback
import kotlin.coroutines.CoroutineContext.Element as ContextElement
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import java.math.RoundingMode
import java.text.DecimalFormat

class DispatchingFunction(val kind: Int) : ValueCallback<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val f = arg as Float
                // Keeps at most one decimal and rounds halves up, so 1.25 becomes "1.3x" and 2.0
                // becomes "2x".
                val format = DecimalFormat("0.#").apply { roundingMode = RoundingMode.HALF_UP }
                "${format.format(f)}x"
            }
            1 -> {
                // Returns null rather than failing when the element is not that dispatcher type.
                arg as ContextElement as? CoroutineDispatcher
            }
            2 -> {
                arg as ContextElement as? ExecutorCoroutineDispatcher
            }
            4 -> {
                arg == null
            }
            5 -> {
                arg
            }
            6 -> {
                Unit
            }
            7 -> {
                val s = arg as String
                s.trim()
            }
            8 -> {
                val s = arg as String
                // Accepts a line only if it is non-empty, is not a # comment and does not start
                // with TITLE in any letter case.
                s.length > 0 &&
                    !s.startsWith("#") &&
                    !s.startsWith("TITLE", true)
            }
            9 -> {
                val connection = arg as SQLiteConnection
                val stmt = connection.prepare("SELECT COUNT(*) FROM analytics_events WHERE uploaded = 0")
                try {
                    // Yields null when no row comes back or the count is SQL NULL. The finally
                    // block closes the statement on every path.
                    if (stmt.step() && !stmt.isNull(0)) stmt.getLong(0).toInt() else null
                } finally { stmt.close() }
            }
            10 -> {
                val connection = arg as SQLiteConnection
                val stmt = connection.prepare("DELETE FROM analytics_events WHERE uploaded = 1")
                try { stmt.step() } finally { stmt.close() }
                Unit
            }
            11 -> {
                val connection = arg as SQLiteConnection
                val stmt = connection.prepare("SELECT * FROM analytics_events WHERE uploaded = 0 ORDER BY timestamp ASC LIMIT ?")
                try {
                    // Reads at most 50 events not yet uploaded, oldest first, and resolves column
                    // indexes by name rather than position.
                    stmt.bindLong(1, 50)
                    val iId = getColumnIndexOrThrow(stmt, "id")
                    val iEventId = getColumnIndexOrThrow(stmt, "eventId")
                    val iJson = getColumnIndexOrThrow(stmt, "json")
                    val iTs = getColumnIndexOrThrow(stmt, "timestamp")
                    val iUploaded = getColumnIndexOrThrow(stmt, "uploaded")
                    val result = ArrayList<AnalyticsEventEntity>()
                    while (stmt.step()) {
                        // eventId and json are checked for NULL before reading. uploaded is stored
                        // as an integer, and any nonzero value maps to true.
                        result.add(AnalyticsEventEntity(
                            stmt.getLong(iId),
                            if (stmt.isNull(iEventId)) null else stmt.getText(iEventId),
                            if (stmt.isNull(iJson)) null else stmt.getText(iJson),
                            stmt.getLong(iTs),
                            stmt.getLong(iUploaded).toInt() != 0
                        ))
                    }
                    result
                } finally { stmt.close() }
            }
            12 -> {
                val connection = arg as SQLiteConnection
                val stmt = connection.prepare("SELECT COUNT(*) FROM analytics_events")
                try {
                    if (stmt.step() && !stmt.isNull(0)) stmt.getLong(0).toInt() else null
                } finally { stmt.close() }
            }
            else -> {
                true
            }
        }
    }
}
