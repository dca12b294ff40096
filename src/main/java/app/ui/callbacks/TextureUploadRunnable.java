/*
 * Uploads a bitmap into an OpenGL texture held by ImageRenderer and asks the view to redraw. It
 * calls GLES20 directly, so it has to run on a thread holding the renderer's GL context. The steps
 * are: free any previous texture, generate a new id, set sampling parameters, upload the pixels,
 * and only on success record the image size and set bitmapLoaded. Every failure path logs an error
 * and leaves bitmapTextureId at 0.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;

import app.logging.RenderRegistry;
import dfu.util.DfuUtils;

import com.melravel.reefcolor.ui.reef.ImageFilterGLSurfaceView;
import com.melravel.reefcolor.ui.reef.ImageRenderer;

/**
 * Type 0 uploads a bitmap as a GL texture, with renderer, bitmap, path and view holding what their
 * names say.
 */
public final class TextureUploadRunnable implements Runnable {
    public final int type;
    public final Object renderer;
    public final Object bitmap;
    public final Object path;
    public final Object view;
    /**
     * Must come from SystemClock.elapsedRealtime, because totalMs in the trace log subtracts it
     * from that clock.
     */
    public final long startTime;

    public TextureUploadRunnable(ImageRenderer imageRenderer, Bitmap bitmap, String str, long j, ImageFilterGLSurfaceView imageFilterGLSurfaceView) {
        this.type = 0;
        this.renderer = imageRenderer;
        this.bitmap = bitmap;
        this.path = str;
        this.startTime = j;
        this.view = imageFilterGLSurfaceView;
    }

    @Override
    public final void run() {
        int i;
        switch (this.type) {
            case 0:
                ImageRenderer imageRenderer = (ImageRenderer) this.renderer;
                Bitmap bitmap = (Bitmap) this.bitmap;
                String str = (String) this.path;
                long j = this.startTime;
                ImageFilterGLSurfaceView imageFilterGLSurfaceView = (ImageFilterGLSurfaceView) this.view;
                // Bails out before any GL call when the renderer has not finished its setup; no
                // renderer field changes and no render is requested.
                if (!imageRenderer.initialized) {
                    RenderRegistry.helper.tag("ImageFilterGLSurfaceView");
                    RenderRegistry.helper.error("Cannot load bitmap - renderer not initialized");
                    return;
                }
                // Separate from startTime: uploadMs measures only the GL work below, while totalMs
                // spans from the caller's timestamp.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int i2 = imageRenderer.bitmapTextureId;
                // Deletes the previous texture first so reloading an image does not leave it
                // allocated, and clears bitmapLoaded together with the id.
                if (i2 != 0) {
                    i = 1;
                    GLES20.glDeleteTextures(1, new int[]{i2}, 0);
                    imageRenderer.bitmapTextureId = 0;
                    imageRenderer.bitmapLoaded = false;
                } else {
                    i = 1;
                }
                // i is 1 on both branches, so exactly one texture id is generated.
                int[] iArr = new int[i];
                GLES20.glGenTextures(i, iArr, 0);
                // glGetError returns a pending error flag that may predate glGenTextures; any
                // nonzero code aborts here with bitmapTextureId still 0.
                int glGetError = GLES20.glGetError();
                if (glGetError != 0) {
                    RenderRegistry.helper.tag("ImageFilterGLSurfaceView");
                    RenderRegistry.helper.error("OpenGL error after glGenTextures: " + glGetError);
                } else {
                    imageRenderer.bitmapTextureId = iArr[0];
                    RenderRegistry.helper.tag("ImageFilterGLSurfaceView");
                    RenderRegistry.helper.debug(DfuUtils.concatInt(imageRenderer.bitmapTextureId, "Generated texture ID: "));
                    // Id 0 is GL's reserved default texture, so receiving it counts as failure.
                    if (imageRenderer.bitmapTextureId == 0) {
                        RenderRegistry.helper.tag("ImageFilterGLSurfaceView");
                        RenderRegistry.helper.error("Failed to generate texture - invalid texture ID");
                    } else {
                        // Linear min and mag filters avoid the default mipmapped min filter, under
                        // which a texture without mipmaps is incomplete, and clamp-to-edge
                        // wrapping lets ES 2.0 sample non-power-of-two sizes.
                        GLES20.glBindTexture(3553, imageRenderer.bitmapTextureId);
                        GLES20.glTexParameteri(3553, 10241, 9729);
                        GLES20.glTexParameteri(3553, 10240, 9729);
                        GLES20.glTexParameteri(3553, 10242, 33071);
                        GLES20.glTexParameteri(3553, 10243, 33071);
                        try {
                            // GLUtils takes the format and type from the bitmap and uploads it to
                            // mip level 0 with border 0.
                            GLUtils.texImage2D(3553, 0, bitmap, 0);
                            int glGetError2 = GLES20.glGetError();
                            // An error after the upload deletes the new texture and zeroes the id,
                            // so a failed texture is never marked loaded.
                            if (glGetError2 != 0) {
                                RenderRegistry.helper.tag("ImageFilterGLSurfaceView");
                                RenderRegistry.helper.error("OpenGL error after texImage2D: " + glGetError2);
                                GLES20.glDeleteTextures(1, new int[]{imageRenderer.bitmapTextureId}, 0);
                                imageRenderer.bitmapTextureId = 0;
                            } else {
                                // Size and bitmapLoaded are set only after a clean upload, so they
                                // always describe the texture now bound to bitmapTextureId.
                                imageRenderer.imageWidth = bitmap.getWidth();
                                imageRenderer.imageHeight = bitmap.getHeight();
                                imageRenderer.bitmapLoaded = true;
                                RenderRegistry.helper.tag("ImageFilterGLSurfaceView");
                                RenderRegistry.helper.debug("Successfully loaded bitmap texture: ID=" + imageRenderer.bitmapTextureId + ", Size=" + imageRenderer.imageWidth + "x" + imageRenderer.imageHeight);
                                RenderRegistry.helper.tag("EDITOR_IMAGE_TRACE");
                                RenderRegistry.helper.debug("gl-upload-texture path=" + str + " textureId=" + imageRenderer.bitmapTextureId + " uploadMs=" + (SystemClock.elapsedRealtime() - elapsedRealtime) + " totalMs=" + (SystemClock.elapsedRealtime() - j) + " bitmap=" + imageRenderer.imageWidth + "x" + imageRenderer.imageHeight);
                                // Redraw is requested only on success; the failure paths leave the
                                // current frame as it is.
                                imageFilterGLSurfaceView.requestRender();
                            }
                            return;
                        } catch (Exception e) {
                            // Any exception during the upload ends here: the texture is deleted if
                            // an id was assigned, the id is zeroed and bitmapLoaded is cleared.
                            RenderRegistry.helper.tag("ImageFilterGLSurfaceView");
                            RenderRegistry.helper.error("Exception during texture upload: " + e.getMessage());
                            int i3 = imageRenderer.bitmapTextureId;
                            if (i3 != 0) {
                                GLES20.glDeleteTextures(1, new int[]{i3}, 0);
                                imageRenderer.bitmapTextureId = 0;
                            }
                            imageRenderer.bitmapLoaded = false;
                            return;
                        }
                    }
                }
                return;
        }
    }
}
