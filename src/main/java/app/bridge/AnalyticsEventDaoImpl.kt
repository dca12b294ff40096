/*
 * Every DAO method runs through Room's performSuspending. Reads pass read-only with no
 * transaction, and writes pass writable inside a transaction. The lambdas that take the connection
 * hand their argument to the prepared insert adapter or to one of the two statements.
 */
package app.bridge

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import app.camera4.DispatchingFunction
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity
import dao.AnalyticsEventAdapter
import dao.AnalyticsEventStatement

/**
 * Room DAO implementation, written by hand as the annotation processor would. The queries that
 * take no value are the DispatchingFunction kinds 9 to 12.
 */
class AnalyticsEventDaoImpl(
    private val db: RoomDatabase,
    private val insertAdapter: AnalyticsEventAdapter,
    private val deleteOldStatement: AnalyticsEventStatement,
    private val markUploadedStatement: AnalyticsEventStatement
) : AnalyticsEventDao {

    override suspend fun insertEvent(event: AnalyticsEventEntity) =
        performSuspending(db, false, true) { insertAdapter.insert(it, event) }

    /**
     * The query result comes back untyped, so it is cast to the entity list.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getPendingEvents(): List<AnalyticsEventEntity> =
        performSuspending(db, true, false, DispatchingFunction(11)) as List<AnalyticsEventEntity>

    /**
     * All ids are marked inside one transaction, so a failure part way leaves none of them marked;
     * an empty list does nothing.
     */
    override suspend fun markAsUploaded(ids: List<Long>) =
        performSuspending(db, false, true) { connection ->
            for (id in ids) markUploadedStatement.execute(connection, id)
        }

    override suspend fun clearUploaded() {
        performSuspending(db, false, true, DispatchingFunction(10))
    }

    /**
     * A null count from the query is read as 0, here and in getEventCount.
     */
    override suspend fun getUnuploadedEventCount(): Int =
        performSuspending(db, true, false, DispatchingFunction(9)) as Int? ?: 0

    override suspend fun getEventCount(): Int =
        performSuspending(db, true, false, DispatchingFunction(12)) as Int? ?: 0

    /**
     * count is widened to Long to bind as the statement's argument.
     */
    override suspend fun deleteOldEvents(count: Int) =
        performSuspending(db, false, true) { deleteOldStatement.execute(it, count.toLong()) }
}
