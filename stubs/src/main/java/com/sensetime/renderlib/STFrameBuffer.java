// Stand-in for the SenseTime render SDK's (com.sensetime.renderlib, not served anywhere) frame
// buffer: an RGBA texture of the given size attached to a GL framebuffer, made through
// android.opengl.GLES20 like any FBO helper. bind() makes it the draw target, unbind() returns to
// the default framebuffer, release() deletes both.
package com.sensetime.renderlib;

import android.opengl.GLES20;
import android.util.Size;

public class STFrameBuffer {
    private final Size frameBufferSize;
    private final int fboId;
    private final int textureId;

    public STFrameBuffer(int width, int height) {
        frameBufferSize = new Size(width, height);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        fboId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public Size getFrameBufferSize() {
        return frameBufferSize;
    }

    public int getFboId() {
        return fboId;
    }

    public int getTextureId() {
        return textureId;
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, new int[]{fboId}, 0);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
