/*
 * Draws a texture scaled to fit inside the surface while keeping the video's aspect ratio.
 * drawFitted works out a scale for each axis from the video and screen sizes and builds a quad of
 * that size around the centre. It binds the program, attribute arrays, texture and sampler, draws,
 * and then disables the attribute arrays again. Nothing in this class assigns programId, the three
 * handles or texCoordBuffer; drawFitted reads them as they stand and needs a current GL context.
 * release deletes the program and drops the buffer references.
 */
package app.ui.callbacks;

import android.opengl.GLES20;

import app.logging.Logger2;
import app.logging.RenderRegistry;

import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class AspectFitRenderer {
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    public int programId;
    public int positionHandle;
    public int texCoordHandle;
    public int textureHandle;
    public final float[] vertexCoords = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
    public final float[] texCoords = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };
    public final VideoFilterGLSurfaceView surfaceView;

    public AspectFitRenderer(VideoFilterGLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    // Draws the texture letterboxed so the video keeps its aspect ratio on screen
    public final void drawFitted(int textureId, int videoWidth, int videoHeight, int screenWidth, int screenHeight, boolean logDetails) {
        // One axis stays at 1 and the other shrinks by the ratio of the two aspects. Example: a
        // 1920x1080 video (about 1.778) on a 1080x1920 screen (0.5625) takes the first branch, so
        // scaleY = 0.5625 / 1.778 ≈ 0.316 and scaleX stays 1. This leaves empty bands above and
        // below. Equal aspects take the else branch, where scaleX = 1. A zero height gives
        // Infinity or NaN from the float division instead of an exception.
        float videoAspect = (float) videoWidth / videoHeight;
        float screenAspect = (float) screenWidth / screenHeight;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (videoAspect > screenAspect) {
            scaleY = screenAspect / videoAspect;
        } else {
            scaleX = videoAspect / screenAspect;
        }
        if (logDetails) {
            Logger2 logger = RenderRegistry.helper;
            logger.debug("Video: " + videoWidth + "x" + videoHeight + ", Screen: " + screenWidth + "x" + screenHeight);
            logger.debug("Video aspect: " + videoAspect + ", Screen aspect: " + screenAspect);
            logger.debug("Scale: X=" + scaleX + ", Y=" + scaleY);
        }
        // The corners are listed in the same order as texCoords: bottom-left, bottom-right,
        // top-left, top-right. This way each screen corner samples the matching texture corner,
        // centred on the origin.
        float left = -scaleX;
        float bottom = -scaleY;
        float[] vertices = {left, bottom, scaleX, bottom, left, scaleY, scaleX, scaleY};
        // A new direct buffer in native byte order, 4 bytes per float, is allocated on every call.
        // Rewinding to position 0 after put makes GL read from the first vertex rather than the
        // end of the buffer.
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices);
        ((Buffer) buffer).position(0);
        GLES20.glUseProgram(this.programId);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        // Each vertex has 2 components. Positions come from this call's buffer, but texture
        // coordinates come from the texCoordBuffer field, so that field must be non-null before
        // drawing.
        GLES20.glVertexAttribPointer(this.positionHandle, 2, 5126, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, 5126, false, 0, this.texCoordBuffer);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, textureId);
        // The sampler uniform is set to unit 0. It must name the same texture unit that was
        // activated just above, or the shader samples a different texture.
        GLES20.glUniform1i(this.textureHandle, 0);
        GLES20.glDrawArrays(5, 0, 4);
        // Disabling both arrays after the draw stops later GL work from reading attribute pointers
        // that still refer to this call's buffer.
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
    }

    /**
     * The program is deleted only when its id is nonzero. The finally block clears all three
     * fields even if a GL call throws and the error is logged. A second call therefore does
     * nothing, and a drawFitted after release would use program 0.
     */
    public final void release() {
        try {
            if (this.programId != 0) {
                GLES20.glDeleteProgram(this.programId);
                this.programId = 0;
            }
            if (this.vertexBuffer != null) {
                ((Buffer) this.vertexBuffer).clear();
            }
            if (this.texCoordBuffer != null) {
                ((Buffer) this.texCoordBuffer).clear();
            }
        } catch (Exception e) {
            RenderRegistry.helper.error("Error releasing render: " + e.getMessage());
        } finally {
            this.programId = 0;
            this.vertexBuffer = null;
            this.texCoordBuffer = null;
        }
    }
}
