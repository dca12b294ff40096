package app.bridge

import androidx.room.Dao
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity

/**
 * 分析事件表的读写；实现见 AnalyticsEventDaoImpl。
 */
@Dao
interface AnalyticsEventDao {
    suspend fun insertEvent(event: AnalyticsEventEntity)

    /** The oldest 50 events not yet uploaded. */
    suspend fun getPendingEvents(): List<AnalyticsEventEntity>

    suspend fun markAsUploaded(ids: List<Long>)

    suspend fun clearUploaded()

    suspend fun getUnuploadedEventCount(): Int

    suspend fun getEventCount(): Int

    /** Deletes the [count] oldest events. */
    suspend fun deleteOldEvents(count: Int)
}
