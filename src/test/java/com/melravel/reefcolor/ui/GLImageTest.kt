package com.melravel.reefcolor.ui

import android.content.Intent
import android.opengl.GLSurfaceView
import android.view.ViewGroup
import com.melravel.reefcolor.StubServer
import com.melravel.reefcolor.ui.Album.Companion.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** The GL image viewer, started by its explicit intent. */
@RunWith(RobolectricTestRunner::class)
class GLImageTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheStubServer() {
            StubServer.server
        }
    }

    @Test
    fun theViewerShowsItsImage() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(GLImageActivity::class.java, Intent(app, GLImageActivity::class.java)).setup().get()
        idle()
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as GLImageSurfaceView
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.renderMode)
        // The GL thread gets no surface on this JVM: the renderer's steps run here in its place.
        val renderer = ReflectionHelpers.getField<TextureRenderer>(view, "mRenderer")
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, view.width, view.height)
        renderer.onDrawFrame(null)
        assertEquals(64 to 64, renderer.image!!.width to renderer.image!!.height)
        assertNotEquals(0, renderer.textureId)
    }
}
