/*
 * Draws a given 2D texture as a full-screen quad with a pass-through shader pair. initProgram has
 * to run first, on a thread with a current GL context, because it compiles the shaders through the
 * owning view, links the program and caches the attribute and uniform locations plus the
 * texture-coordinate buffer that draw reads. draw then binds those to a fixed clip-space quad,
 * samples the texture id it is given on unit 0, and disables the attributes again.
 */
package app.ui.callbacks;

import android.opengl.GLES20;

import com.melravel.reefcolor.ui.reef.ImageFilterGLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class ShaderQuad {
    public int program;
    public FloatBuffer texCoordBuffer;
    public int positionAttrib;
    public int texCoordAttrib;
    public int textureUniform;
    public final ImageFilterGLSurfaceView view;
    public final float[] texCoords;

    /**
     * The flag picks the texture-coordinate order: true maps the top-left vertex (-1, 1) to (0,
     * 0), so texture row 0 lands at the top, while false gives it (0, 1), flipping the image
     * vertically.
     */
    public ShaderQuad(ImageFilterGLSurfaceView imageFilterGLSurfaceView, boolean z) {
        this.view = imageFilterGLSurfaceView;
        this.texCoords = z ? new float[]{0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f} : new float[]{0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};
    }

    public static void draw(ShaderQuad shaderQuad, int i) {
        GLES20.glUseProgram(shaderQuad.program);
        float[] fArr = {-1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f};
        // A new direct buffer in native byte order is allocated on every draw, since GL reads
        // client-side vertex arrays from direct memory; position(0) rewinds after put so the
        // pointer starts at the first vertex.
        FloatBuffer asFloatBuffer = ByteBuffer.allocateDirect(fArr.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        asFloatBuffer.put(fArr);
        asFloatBuffer.position(0);
        GLES20.glEnableVertexAttribArray(shaderQuad.positionAttrib);
        // Two floats per vertex, not normalized, tightly packed with stride 0, for both positions
        // and texture coordinates.
        GLES20.glVertexAttribPointer(shaderQuad.positionAttrib, 2, 5126, false, 0, (Buffer) asFloatBuffer);
        GLES20.glEnableVertexAttribArray(shaderQuad.texCoordAttrib);
        GLES20.glVertexAttribPointer(shaderQuad.texCoordAttrib, 2, 5126, false, 0, (Buffer) shaderQuad.texCoordBuffer);
        // Texture unit 0 is activated and the sampler uniform set to 0 so the shader reads the
        // texture bound here; the four vertices are drawn as a triangle strip, which forms two
        // triangles covering the screen.
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, i);
        GLES20.glUniform1i(shaderQuad.textureUniform, 0);
        GLES20.glDrawArrays(5, 0, 4);
        // Disabling the attributes afterwards keeps them from staying enabled for other programs
        // drawing on the same context.
        GLES20.glDisableVertexAttribArray(shaderQuad.positionAttrib);
        GLES20.glDisableVertexAttribArray(shaderQuad.texCoordAttrib);
    }

    public final void initProgram() {
        ImageFilterGLSurfaceView imageFilterGLSurfaceView = this.view;
        // The names looked up below, aPosition, aTextureCoord and uTexture, must match these GLSL
        // sources exactly, or the returned locations are -1.
        int compileShader = imageFilterGLSurfaceView.compileShader(35633, "attribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = aPosition;\n    vTextureCoord = aTextureCoord;\n}");
        int compileShader2 = imageFilterGLSurfaceView.compileShader(35632, "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D uTexture;\nvoid main() {\n    gl_FragColor = texture2D(uTexture, vTextureCoord);\n}");
        int glCreateProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(glCreateProgram, compileShader);
        GLES20.glAttachShader(glCreateProgram, compileShader2);
        GLES20.glLinkProgram(glCreateProgram);
        this.program = glCreateProgram;
        this.positionAttrib = GLES20.glGetAttribLocation(glCreateProgram, "aPosition");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        this.textureUniform = GLES20.glGetUniformLocation(this.program, "uTexture");
        float[] fArr = this.texCoords;
        // Texture coordinates are fixed per instance, so their buffer is built once here and
        // reused by every draw, unlike the position buffer.
        FloatBuffer asFloatBuffer = ByteBuffer.allocateDirect(fArr.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        asFloatBuffer.put(fArr);
        asFloatBuffer.position(0);
        this.texCoordBuffer = asFloatBuffer;
    }
}
