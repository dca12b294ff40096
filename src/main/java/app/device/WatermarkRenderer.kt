/*
 * Builds a textured-quad GLES 2.0 shader program when it is constructed and caches its attribute
 * and uniform locations. Drawing is handed to AppUtils.drawWatermark with that program. The GL
 * calls need a current GL context on the calling thread.
 */
package app.device

import android.graphics.Bitmap
import android.opengl.GLES20
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

class WatermarkRenderer {
    var program: Int; val positionLocation: Int; val texCoordLocation: Int; val textureLocation: Int
    init {
        // The vertex shader passes position and texture coordinate through as they are.
        val vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER).apply { GLES20.glShaderSource(this, "attribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = aPosition;\n    vTextureCoord = aTextureCoord;\n}"); GLES20.glCompileShader(this) }
        // The fragment shader samples the bound texture at the interpolated coordinate.
        val fs = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER).apply { GLES20.glShaderSource(this, "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D uTexture;\nvoid main() {\n    gl_FragColor = texture2D(uTexture, vTextureCoord);\n}"); GLES20.glCompileShader(this) }
        program = GLES20.glCreateProgram().also { GLES20.glAttachShader(it, vs); GLES20.glAttachShader(it, fs) }
        // The program must be linked before the attribute and uniform locations can be queried.
        GLES20.glLinkProgram(program)
        // GL returns -1 for a name that is missing or optimized out of the linked program.
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition"); texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord"); textureLocation = GLES20.glGetUniformLocation(program, "uTexture")
        // The 32 bytes hold 8 floats at 4 bytes each, the (u, v) pairs of the four quad corners.
        // The position is reset to 0 so the buffer can be read from the start.
        ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer().apply { put(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)); (this as Buffer).position(0) }
    }
    fun drawWatermark(textureId: Int, watermarkBitmap: Bitmap, rotation: Int = 0, width: Int, height: Int,
        left: Int, top: Int, right: Int, bottom: Int,
        cropLeft: Int? = null, cropTop: Int? = null, cropRight: Int? = null, cropBottom: Int? = null) {
        // A zero or negative viewport, such as a width of 0, draws nothing.
        if (width <= 0 || height <= 0) return
        // Null crop bounds are passed on as they are, along with a fixed false flag.
        AppUtils.drawWatermark(program, positionLocation, texCoordLocation, textureLocation,
            textureId, watermarkBitmap, width, height, rotation,
            FloatBufferCallback(this, 0),
            left, top, right, bottom, false,
            cropLeft, cropTop, cropRight, cropBottom)
    }
}
