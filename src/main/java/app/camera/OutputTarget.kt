/*
 * Holds one CameraX SurfaceOutput with its Surface, the EGL surface attached later, and two 4x4
 * matrices that start as identity.
 */
package app.camera

import android.opengl.Matrix
import android.view.Surface
import androidx.camera.core.SurfaceOutput
import app.egl.EglSurface

data class OutputTarget(
    val surfaceOutput: SurfaceOutput,
    val surface: Surface,
    var eglSurface: EglSurface? = null,
    val transformMatrix: FloatArray = FloatArray(16).apply { Matrix.setIdentityM(this, 0) },
    val mvpMatrix: FloatArray = FloatArray(16).apply { Matrix.setIdentityM(this, 0) },
    var matrixLogged: Boolean = false
)
