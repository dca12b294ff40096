package com.melravel.reefcolor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiServer
import stubs.camera.CameraStandIn
import stubs.media.MediaStoreStandIn
import java.io.File

/**
 * The start command (see README): starts the API stand-in server on this machine and points the
 * app's base URL at it, installs the camera and media store stand-ins, boots the manifest's
 * Application under Robolectric, launches the launcher activity and follows the activities it
 * starts, leaving a PNG of each screen and its texts under target/screens. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = ApiServer()
        System.setProperty("reefcolor.base_url", server.start(0))
        try {
            val app = RuntimeEnvironment.getApplication()
            // Android installs the manifest's providers (ProcessLifecycleOwner's) at start; Robolectric doesn't.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.melravel.reefcolor.androidx-startup")
            // The phone's cameras and media store.
            CameraStandIn.install()
            MediaStoreStandIn.install()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            val out = File("target/screens").apply { mkdirs() }
            var n = 0
            while (intent != null && n < 5) {
                val activity = Robolectric.buildActivity(
                    Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent
                ).setup().get()
                ShadowLooper.idleMainLooper()
                val name = "%d-%s".format(++n, activity.javaClass.simpleName)
                // The camera screen's PermissionsPop; the user allows the camera and the microphone there.
                if (activity is MainActivity) CameraScreen.permissionsPop(activity)?.let {
                    save(it.requireDialog().window!!.decorView, File(out, "$name-PermissionsPop.png"), File(out, "$name-PermissionsPop.txt"))
                    CameraScreen.allowPermissions(activity)
                }
                save(activity.window.decorView, File(out, "$name.png"), File(out, "$name.txt"))
                println("screen $name -> ${File(out, name).absolutePath}.png")
                // The system's permission dialogs, answered above, are not the app's screens.
                intent = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }
            }
        } finally {
            server.stop()
        }
    }

    private fun save(root: View, png: File, txt: File) {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        txt.writeText(texts.joinToString("\n"))
    }
}
