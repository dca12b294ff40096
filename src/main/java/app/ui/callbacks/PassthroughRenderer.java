/*
 * Draws a texture across the whole surface through a program that also takes a 4x4 matrix uniform.
 * drawFrame binds the program, sets vertex and texture coordinate arrays of 4 components each from
 * the buffer fields, binds the texture to unit 0, uploads mvpMatrix, draws four vertices and
 * disables the arrays. Nothing in this class assigns the program, handles or buffers, so they must
 * be set before drawing on a GL thread. release deletes the program and drops the buffers.
 */
package app.ui.callbacks;

import android.opengl.GLES20;

import app.logging.RenderRegistry;

import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class PassthroughRenderer {
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    public int programId;
    public int positionHandle;
    public int texCoordHandle;
    public int textureHandle;
    public int mvpMatrixHandle;
    /**
     * The array is final but its contents can be changed in place. drawFrame uploads whatever
     * sixteen values it holds at draw time.
     */
    public final float[] mvpMatrix = new float[16];
    public final float[] vertexCoords = {
            -1.0f, -1.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, 1.0f,
            -1.0f, 1.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f
    };
    public final float[] texCoords = {
            0.0f, 1.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 0.0f, 0.0f, 1.0f
    };
    public final VideoFilterGLSurfaceView surfaceView;

    public PassthroughRenderer(VideoFilterGLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    // Draws the external OES texture as a full-screen quad
    public final void drawFrame(int textureId) {
        GLES20.glUseProgram(this.programId);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        // Each vertex has 4 components here, unlike the 2-component quad in AspectFitRenderer. The
        // buffer fields must hold data laid out that way and must be non-null.
        GLES20.glVertexAttribPointer(this.positionHandle, 4, 5126, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 4, 5126, false, 0, this.texCoordBuffer);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(36197, textureId);
        GLES20.glUniform1i(this.textureHandle, 0);
        // The matrix is uploaded as one column-major matrix, with no transpose, from offset 0 of
        // mvpMatrix.
        GLES20.glUniformMatrix4fv(this.mvpMatrixHandle, 1, false, this.mvpMatrix, 0);
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
    }

    /**
     * The buffer fields are cleared and nulled inside the try block. If an earlier call throws,
     * they keep their values and only programId is reset by finally. Repeated calls do no further
     * GL work once programId is 0.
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
            this.vertexBuffer = null;
            this.texCoordBuffer = null;
        } catch (Exception e) {
            RenderRegistry.helper.error("Error releasing render: " + e.getMessage());
        } finally {
            this.programId = 0;
        }
    }
}
