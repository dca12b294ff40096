package schema

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.melravel.reefcolor.repository.db.AppDatabase_Impl

/**
 * Schema of AppDatabase version 2, written by hand as the annotation processor would. The
 * analytics_events columns match what Migration1To2 creates, so a migrated file validates.
 */
class DatabaseOpenDelegate(private val database: AppDatabase_Impl) :
    RoomOpenDelegate(2, IDENTITY_HASH, IDENTITY_HASH) {

    override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `paired_devices` (`address` TEXT NOT NULL, PRIMARY KEY(`address`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `analytics_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` TEXT NOT NULL, `json` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `paired_devices`")
        connection.execSQL("DROP TABLE IF EXISTS `analytics_events`")
    }

    override fun onCreate(connection: SQLiteConnection) {
    }

    override fun onOpen(connection: SQLiteConnection) {
        database.initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
    }

    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val paired = TableInfo("paired_devices", mapOf(
            "address" to column("address", "TEXT", 1, null)), emptySet(), emptySet())
        val pairedFound = TableInfo.read(connection, "paired_devices")
        if (paired != pairedFound) {
            return ValidationResult(false, "paired_devices(pairing.CollectionUtils).\n Expected:\n$paired\n Found:\n$pairedFound")
        }
        val events = TableInfo("analytics_events", mapOf(
            "id" to column("id", "INTEGER", 1, null),
            "eventId" to column("eventId", "TEXT", 0, null),
            "json" to column("json", "TEXT", 0, null),
            "timestamp" to column("timestamp", "INTEGER", 0, null),
            "uploaded" to column("uploaded", "INTEGER", 0, "0")), emptySet(), emptySet())
        val eventsFound = TableInfo.read(connection, "analytics_events")
        if (events != eventsFound) {
            return ValidationResult(false, "analytics_events(AnalyticsEventEntity).\n Expected:\n$events\n Found:\n$eventsFound")
        }
        return ValidationResult(true, null)
    }

    private fun column(name: String, type: String, primaryKeyPosition: Int, defaultValue: String?) =
        TableInfo.Column(name, type, true, primaryKeyPosition, defaultValue, TableInfo.CREATED_FROM_ENTITY)

    private companion object {
        const val IDENTITY_HASH = "5d1a0c4e9b7f2a3c8e6d4b2a1f0e9c7d"
    }
}
