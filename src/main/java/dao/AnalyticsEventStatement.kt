package dao

import androidx.sqlite.SQLiteConnection

/**
 * A write on analytics_events that takes one value: kind 0 deletes the given number of oldest
 * rows, kind 1 marks the row with the given id as uploaded.
 */
class AnalyticsEventStatement(kind: Int) {
    private val sql = if (kind == 0) {
        "DELETE FROM analytics_events WHERE id IN (SELECT id FROM analytics_events ORDER BY timestamp ASC LIMIT ?)"
    } else {
        "UPDATE analytics_events SET uploaded = 1 WHERE id = ?"
    }

    fun execute(connection: SQLiteConnection, value: Long) {
        val stmt = connection.prepare(sql)
        try {
            stmt.bindLong(1, value)
            stmt.step()
        } finally {
            stmt.close()
        }
    }
}
