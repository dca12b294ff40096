/*
 * GLES20 blur pass over a full-screen quad. drawPass renders an input texture into an output
 * texture attached to a caller-supplied framebuffer, and compileShader builds one shader stage.
 * The program, attribute handles, uniform handles and both vertex buffers are public fields that
 * must be filled in before drawPass runs; a program of 0 makes drawPass log an error and return.
 * All GL calls need a current GL context on the calling thread.
 */
package app.device;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class GaussianBlurRenderer {
    /**
     * Two floats per vertex, read as a 4-vertex triangle strip, so the buffer must hold at least 8
     * floats.
     */
    public FloatBuffer vertexBuffer;
    /**
     * Texture coordinates in the same layout as vertexBuffer: two floats for each of the four
     * vertices.
     */
    public FloatBuffer texCoordBuffer;
    public int program;
    public int positionHandle;
    public int texCoordHandle;
    public int textureHandle;
    public int texelWidthHandle;
    public int texelHeightHandle;
    public int strengthHandle;

    /** Draws one blur pass of the input texture into the output texture; the previous framebuffer and viewport are restored afterwards. */
    public final void drawPass(int inputTexture, int width, int height, int framebuffer, int outputTexture, float offsetX, float offsetY, float strength) {
        if (this.program == 0) {
            MediaImageUtils.logErrorWithTag("GaussianBlurRenderer", "Program not initialized");
            return;
        }
        // The caller's framebuffer binding and viewport are saved here and restored at the end, so
        // drawing continues into the caller's target afterwards.
        int[] previousFramebuffer = new int[1];
        GLES20.glGetIntegerv(36006, previousFramebuffer, 0);
        int[] previousViewport = new int[4];
        GLES20.glGetIntegerv(2978, previousViewport, 0);
        GLES20.glBindFramebuffer(36160, framebuffer);
        // Attaches the output texture as color attachment 0 of the given framebuffer. That texture
        // must be a different texture from inputTexture.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, outputTexture, 0);
        GLES20.glViewport(0, 0, width, height);
        // The target is cleared to opaque black before the quad covers it.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glUseProgram(this.program);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GLES20.glVertexAttribPointer(this.positionHandle, 2, 5126, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, 5126, false, 0, this.texCoordBuffer);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, inputTexture);
        // The sampler uniform is set to texture unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(this.textureHandle, 0);
        // Pixel offsets are converted to texture-coordinate steps; for example, offsetX 2.0 with
        // width 1000 gives 0.002. A width or height of 0 yields infinity here, because the
        // division is done in floating point.
        GLES20.glUniform1f(this.texelWidthHandle, offsetX / width);
        GLES20.glUniform1f(this.texelHeightHandle, offsetY / height);
        GLES20.glUniform1f(this.strengthHandle, strength);
        // Draws the four vertices as a triangle strip, which forms the quad.
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        GLES20.glBindTexture(3553, 0);
        GLES20.glBindFramebuffer(36160, previousFramebuffer[0]);
        GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
        // The previously active program is not saved; program 0 is left bound.
        GLES20.glUseProgram(0);
    }

    /**
     * Returns the new shader handle, or 0 after logging the info log and deleting the shader when
     * compilation fails. Callers must check for 0.
     */
    public static final int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, 35713, compileStatus, 0);
        if (compileStatus[0] == 0) {
            MediaImageUtils.logErrorWithTag("GaussianBlurRenderer", "Failed to compile shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
