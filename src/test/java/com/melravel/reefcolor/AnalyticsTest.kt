package com.melravel.reefcolor

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.startup.InitializationProvider
import app.auth.ApiService
import app.device.MmkvHolder
import com.google.gson.Gson
import com.melravel.reefcolor.model.analytics.AnalyticsEventEntity
import com.melravel.reefcolor.model.analytics.AnalyticsEventModel
import com.melravel.reefcolor.repository.db.AppDatabase
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import com.melravel.reefcolor.utils.analytics.AnalyticsTracker
import com.melravel.reefcolor.utils.analytics.UploadTimerTask
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ServerSocket
import java.time.Duration

/**
 * Analytics: the events the app raises are queued in Room's analytics_events, and the 30 s upload
 * timer sends the queue to the API stand-in's api/v1/event/metrics.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    private val testStart = System.currentTimeMillis()
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val component get() = app.generatedComponent() as SingletonCImpl
    private val tracker get() = component.analyticsTrackerProvider.get()
    private val database get() = component.provideAppDatabaseProvider.get()
    private val dao get() = database.analyticsEventDao()

    private fun count() = runBlocking { dao.getEventCount() }
    private fun markedRows() = runBlocking { dao.getEventCount() - dao.getUnuploadedEventCount() }

    /** This test's events: still queued, or already sent (by the app's own timer too). */
    private fun raised(): List<AnalyticsEventModel> =
        (runBlocking { dao.getPendingEvents() }.map { tracker.parseEventJson(it.eventJson)!! } +
            StubServer.server.metrics().map { Gson().fromJson(it, AnalyticsEventModel::class.java) })
            .filter { it.eventTime >= testStart }.distinctBy { it.eventId }

    private fun raised(name: String) = raised().firstOrNull { it.eventName == name }

    /** The app records and uploads on its IO threads: waits for them, running the main looper meanwhile. */
    private fun <T : Any> waitFor(get: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            get()?.let { return it }
            if (System.currentTimeMillis() > end) fail("timed out; raised: ${raised().map { it.eventName }}")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits until the tracker's own work since the boot (its first upload, the first-launch event) is done. */
    private fun settle() = waitFor { true.takeIf { tracker.scope.coroutineContext[Job]!!.children.none() } }

    /** One tick of the app's upload timer, as its java.util.Timer runs it; a tick that finds another upload running skips, so it ticks again. */
    private fun tick(uploaded: () -> Boolean) {
        repeat(10) {
            UploadTimerTask(tracker).run()
            val end = System.currentTimeMillis() + 2_000
            while (System.currentTimeMillis() < end) {
                if (uploaded()) return
                Thread.sleep(20)
            }
        }
        fail("no upload went through")
    }

    /** This test's rows queued long ago: ids unique to the test (earlier tests' apps still upload theirs), timestamp i. */
    private fun old(i: Int) = "old$testStart-$i"

    /** Rows old(1) to old(n) queued long ago, not uploaded. */
    private fun queueOld(n: Int) {
        val db = database.openHelper.writableDatabase
        db.beginTransaction()
        try {
            for (i in 1..n) {
                val json = Gson().toJson(AnalyticsEventModel(eventId = old(i), eventType = "system", eventName = "old", eventTime = i.toLong()))
                db.execSQL("INSERT INTO analytics_events (eventId, json, timestamp, uploaded) VALUES (?, ?, ?, 0)", arrayOf<Any>(old(i), json, i))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** The ids of queueOld's rows still queued and not marked uploaded, oldest first. */
    private fun oldRows(): List<String> = database.openHelper.readableDatabase
        .query("SELECT eventId FROM analytics_events WHERE eventId LIKE ? AND uploaded = 0 ORDER BY timestamp", arrayOf("old$testStart-%"))
        .use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } }

    private fun ext(e: AnalyticsEventModel) = e.eventExt.orEmpty().replace(Regex("\\s"), "")

    @Test
    fun theAppAndTheCameraScreenRaiseTheirEvents() {
        // A fresh install's first launch, as App.onCreate checks it: reported, and the flag written.
        MMKV.defaultMMKV().removeValueForKey("is_first_launch")
        app.trackFirstLaunch()
        assertFalse(MMKV.defaultMMKV().getBoolean("is_first_launch", true))
        // Android installs the manifest's providers (ProcessLifecycleOwner's among them) when the
        // process starts; under Robolectric the test does it.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.melravel.reefcolor.androidx-startup")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.binding.llFrameWatermark.performClick()
        activity.binding.ivTakePic.performClick()
        waitFor { raised().takeIf { r -> listOf("init_app_id", "active_start", "frame_edit", "photo_take", "device_capabilities").all { n -> r.any { it.eventName == n } } } }
        val click = raised("frame_edit")!!
        assertEquals("click", click.eventType)
        assertTrue(ext(click).contains("\"entry\":\"camera_setting\""))
        assertEquals(0L, raised("photo_take")!!.duration)
        assertTrue(ext(raised("device_capabilities")!!).contains("\"camera_capabilities\":{"))
        // Every event carries the app id stored on the first start.
        assertTrue(click.eventContext!!.contains(MmkvHolder.mmkvStore.getString("device_id", null)!!))

        // A grip connected five seconds into the session is named when the app goes to the background.
        val grip = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66")
        shadowOf(grip).setName("MELRAVEL_MG")
        GlobalDeviceConnectionManager.getInstance(app).addConnectedDevice(grip)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val active = waitFor { raised("active") }
        assertEquals(active.endTime!! - active.startTime!!, active.duration)
        assertTrue(ext(active).contains("\"device_type\":\"magnetic_grip\""))
    }

    @Test
    fun aRemoteKeyIsReportedWithItsDeviceAndStoredFunction() {
        val remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A1:B2:C3:D4:E5:F6")
        shadowOf(remote).setName("MELRAVEL_IP")
        MmkvHolder.mmkvStore.putInt("wakeup_key_function_A1:B2:C3:D4:E5:F6", 1)
        // As MainActivityCallback reports a wake-up key press from a connected remote.
        app.analytics.trackButtonDown(remote, "wake_up_key", "1")
        val down = waitFor { raised("button_down") }
        assertEquals("device", down.eventSource)
        assertEquals("""{"device":{"model":"master_grip","version":"","config":{"wake_up_key":"switch_focal_length"},"uuid":"A1B2"}}""", ext(down))
    }

    @Test
    fun theTimerUploadsTheQueueAndDeletesTheUploadedRows() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.binding.llFrameWatermark.performClick()
        val click = waitFor { raised("frame_edit") }
        tick { count() == 0 }
        assertTrue(StubServer.server.metrics().any { it["event_id"].asString == click.eventId })
        assertEquals(0, markedRows())
    }

    @Test
    fun oneUploadTakesTheOldestFiftyAndAFailedOneKeepsThem() {
        settle()
        queueOld(60)
        // The app's tracker over an API that nobody answers (the app builds its ApiService so): the
        // upload fails and every row stays queued.
        val gson = component.provideGsonProvider.get()
        val nowhere = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" }
        val api = Retrofit.Builder().baseUrl(nowhere).addConverterFactory(GsonConverterFactory.create(gson)).build().create(ApiService::class.java)
        val offline = AnalyticsTracker(app, database, api, gson)
        runBlocking { offline.uploadPendingEvents() }
        waitFor { true.takeIf { offline.scope.coroutineContext[Job]!!.children.none() } }
        assertEquals((1..60).map(::old), oldRows())
        tick { oldRows().size < 60 && markedRows() == 0 }
        assertEquals((51..60).map(::old), oldRows())
        val sent = StubServer.server.metrics().map { it["event_id"].asString }
        assertTrue(sent.containsAll((1..50).map(::old)) && old(51) !in sent)
    }

    @Test
    fun aNewEventTrimsTheQueueToTheNewestThousand() {
        settle()
        queueOld(1005)
        app.analytics.trackButtonClick(mapOf("entry" to "reset_button"))
        waitFor { true.takeIf { count() == 1000 } }
        // The oldest went: 1 to 6 for the click, 7 too if the boot's own event is still queued.
        assertFalse(oldRows().contains(old(6)))
        assertTrue(oldRows().contains(old(8)))
    }

    @Test
    fun aVersion1DatabaseMigratesToVersion2WithTheEventQueue() {
        database.close()
        app.deleteDatabase("reefcolor_database")
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("reefcolor_database"), null).use {
            it.execSQL("CREATE TABLE paired_devices (address TEXT NOT NULL, PRIMARY KEY(address))")
            it.execSQL("INSERT INTO paired_devices VALUES ('11:22:33:44:55:66')")
            it.version = 1
        }
        // The app's own database binding: Room.databaseBuilder with DatabaseMigrations.MIGRATION_1_2.
        val migrated = SwitchingProvider<AppDatabase>(component, 2, 0).get()
        runBlocking {
            migrated.analyticsEventDao().insertEvent(AnalyticsEventEntity(0L, "e1", "{}", 1L, false))
            // The running app may queue its own events into the same file meanwhile: count the test's.
            assertEquals(1, migrated.analyticsEventDao().getPendingEvents().count { it.eventId == "e1" })
        }
        migrated.openHelper.readableDatabase.query("SELECT address FROM paired_devices").use {
            assertTrue(it.moveToFirst())
            assertEquals("11:22:33:44:55:66", it.getString(0))
        }
        assertEquals(2, migrated.openHelper.readableDatabase.version)
        migrated.close()
    }
}
