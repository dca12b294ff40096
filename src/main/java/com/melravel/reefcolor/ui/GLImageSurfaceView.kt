/*
 * Surface view that draws with OpenGL ES 2.0 through TextureRenderer and renders only on request.
 */
package com.melravel.reefcolor.ui

import android.content.Context
import android.opengl.GLSurfaceView

class GLImageSurfaceView(context: Context) : GLSurfaceView(context) {

    init {
        setEGLContextClientVersion(2)
        setRenderer(TextureRenderer(context))
        renderMode = RENDERMODE_WHEN_DIRTY

        post { onResume() }
    }
}
