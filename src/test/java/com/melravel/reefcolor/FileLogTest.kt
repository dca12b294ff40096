/*
 * Robolectric tests of what the log switch does on a fresh App start. They check which Timber
 * trees are planted, whether the log file is written, whether the HTTP server service is started,
 * and whether About can export the file. Each test simulates a later start through
 * startWithLoggingOn and inspects Timber's forest and the started-service queue. The first test
 * also checks the boot that ran with the switch off. The standard streams, Timber's trees, the
 * exporter flag, MediaImageUtils' fields and the stored switch are all process-wide, so @After
 * puts each one back.
 */
package com.melravel.reefcolor

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import app.device.MediaImageUtils
import app.logging.RenderRegistry
import com.melravel.reefcolor.data.LogPreferencesManager
import com.melravel.reefcolor.service.HttpServerService
import com.melravel.reefcolor.ui.about.AboutActivity
import filelog.FileLogTree
import filelog.LogFileExporter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.ConnectException
import java.net.ServerSocket
import java.net.URL

/**
 * Logging: App reads the stored log_enabled switch at its start. On, it logs to logcat; for the
 * designated log user it also writes filesDir/timber_redirect.txt (the app's log, stdout and
 * stderr), starts HttpServerService to serve that file on loopback, and lets the About screen
 * export it.
 */
@RunWith(RobolectricTestRunner::class)
class FileLogTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            // Read for its side effect only, before any test in the class starts the app.
            StubServer.server
        }
    }

    private val context get() = RuntimeEnvironment.getApplication()
    private val logFile get() = File(context.filesDir, "timber_redirect.txt")
    private val out = System.out
    private val err = System.err

    @After
    fun switchLoggingOff() {
        System.setOut(out)
        System.setErr(err)
        Timber.uprootAll()
        LogFileExporter.setEnabled(false)
        MediaImageUtils.zytcnEnvironmentCache = null
        MediaImageUtils.logEnabled = false
        // Saved as off too, so the next test's App boots with the switch off.
        runBlocking { LogPreferencesManager(context).saveLogEnabled(false) }
    }

    /**
     * The app's next start with the switch on, as Android starts the process: the manifest's
     * Application attached to the package's context, then created. [logUser] stands for what
     * /proc/self/cgroup tells on the designated log user's machine.
     */
    private fun startWithLoggingOn(logUser: Boolean) {
        // Stored before the App is created, because the App reads the switch at its start.
        runBlocking { LogPreferencesManager(context).saveLogEnabled(true) }
        MediaImageUtils.zytcnEnvironmentCache = logUser
        (Instrumentation.newApplication(App::class.java, context.baseContext) as App).onCreate()
    }

    /**
     * Walks every view to find all Compose roots, then walks each root's unmerged semantics tree.
     * Returns the first node with exactly this text and a click action; first() fails if there is
     * none.
     */
    private fun clickable(root: View, text: String): SemanticsNode {
        fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())
        fun nodes(n: SemanticsNode): Sequence<SemanticsNode> = sequenceOf(n) + n.children.asSequence().flatMap { nodes(it) }
        return views(root).filterIsInstance<ViewRootForTest>().flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
            .first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && SemanticsActions.OnClick in n.config }
    }

    @Test
    fun withTheSwitchOnTheAppLogsToLogcatOnly() {
        // The boot, with the switch off, plants no tree.
        assertEquals(0, Timber.treeCount)
        startWithLoggingOn(logUser = false)
        // Exactly one tree, the DebugTree, with no file written, no service started and export
        // off.
        assertEquals(listOf(Timber.DebugTree::class.java), Timber.forest().map { it.javaClass })
        assertFalse(logFile.exists())
        assertNull(shadowOf(context).nextStartedService)
        assertFalse(LogFileExporter.enabled)
    }

    @Test
    fun theLogUsersLogGoesToTheFileServedOnLoopbackAndExportedFromAbout() {
        // Asks the OS for a free port and closes the socket at once, which leaves the port free
        // for the service to bind through the system property.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("reefcolor.log_port", "$port")
        startWithLoggingOn(logUser = true)
        // The file tree is planted after the logcat tree.
        assertEquals(listOf(Timber.DebugTree::class.java, FileLogTree::class.java), Timber.forest().map { it.javaClass })
        RenderRegistry.logger.info("camera opened")
        System.out.println("from stdout")
        System.err.println("from stderr")
        val log = logFile.readText()
        assertTrue(Regex("""\[\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3}] I/\S*: camera opened""").containsMatchIn(log))
        // The whole log is the failure message, so a miss prints the file.
        assertTrue(log, log.contains("] System.out: from stdout") && log.contains("] System.err: from stderr"))

        // The server App started answers a GET with the file.
        val start = shadowOf(context).nextStartedService
        assertEquals(HttpServerService.ACTION_START_SERVER, start.action)
        // Built from the very intent App sent, then created and started with flags 0 and start id
        // 1.
        val service = Robolectric.buildService(HttpServerService::class.java, start).create().startCommand(0, 1)
        try {
            var served: String? = null
            // Up to 100 tries, 50 ms apart (about five seconds), while the server is not yet
            // listening. Any error other than a refused connection fails at once.
            for (attempt in 1..100) {
                served = try { URL("http://127.0.0.1:$port/").readText() } catch (e: ConnectException) { Thread.sleep(50); continue }
                break
            }
            assertTrue(served!!.contains("camera opened"))
        } finally {
            // In finally, so the service's onDestroy runs even when the check fails.
            service.destroy()
        }

        // About: five taps on the version ask where to save the file, which is then copied there.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val version = clickable(about.window.decorView, "V2.4.4(866)")
        // Five click actions in a row, with no idling between them.
        repeat(5) { version.config[SemanticsActions.OnClick].action!!.invoke() }
        val pick = shadowOf(about).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.action)
        val document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Alog.txt")
        val exported = ByteArrayOutputStream()
        // Whatever the app writes to the picked document lands in this buffer.
        shadowOf(about.contentResolver).registerOutputStream(document, exported)
        // Returns the picked document as the chooser's result; the idle after it lets the copy
        // run.
        shadowOf(about).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(document))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(exported.toString(Charsets.UTF_8).contains("camera opened"))
    }
}
