package dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity

/**
 * Inserts one analytics_events row. Kind 1 replaces a row with the same id, kind 0 aborts. An id
 * of 0 lets SQLite assign the next one.
 */
class AnalyticsEventAdapter(private val kind: Int) : EntityInsertAdapter<AnalyticsEventEntity>() {
    override fun createQuery(): String =
        "INSERT OR ${if (kind == 1) "REPLACE" else "ABORT"} INTO `analytics_events` " +
            "(`id`,`eventId`,`json`,`timestamp`,`uploaded`) VALUES (nullif(?, 0),?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: AnalyticsEventEntity) {
        statement.bindLong(1, entity.id)
        entity.eventId?.let { statement.bindText(2, it) } ?: statement.bindNull(2)
        entity.eventJson?.let { statement.bindText(3, it) } ?: statement.bindNull(3)
        statement.bindLong(4, entity.timestamp)
        statement.bindLong(5, if (entity.uploaded) 1L else 0L)
    }
}
