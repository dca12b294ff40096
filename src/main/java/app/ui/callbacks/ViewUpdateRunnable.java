/*
 * Sets one float value on a view-side object when run, with type choosing the target: effect
 * strength on an ImageFilterGLSurfaceView's renderer for 0, frame rate on a
 * VideoFilterGLSurfaceView's renderer for 1, or progress through a VideoFrameExtractor's callback
 * for any other value. The target's runtime class has to match the type, or the cast throws.
 */
package app.ui.callbacks;

import app.device.EffectHelper;
import app.effect.engine.FilterEngine;
import app.logging.RenderRegistry;
import app.video.VideoFrameExtractor;

import com.melravel.reefcolor.ui.reef.ImageFilterGLSurfaceView;
import com.melravel.reefcolor.ui.reef.ImageRenderer;
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView;

public final class ViewUpdateRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final float value;

    public ViewUpdateRunnable(Object obj, float f, int i) {
        this.type = i;
        this.target = obj;
        this.value = f;
    }

    public ViewUpdateRunnable(ImageFilterGLSurfaceView imageFilterGLSurfaceView, String str, float f) {
        this.type = 0;
        this.target = imageFilterGLSurfaceView;
        this.value = f;
    }

    @Override
    public final void run() {
        int i;
        switch (this.type) {
            case 0:
                ImageRenderer imageRenderer = ((ImageFilterGLSurfaceView) this.target).renderer;
                float f = this.value;
                imageRenderer.effectStrength = f;
                // The strength is always stored, but it is applied to the engine and a redraw
                // requested only when comparison mode is off, an effect is selected and the engine
                // reports itself initialized.
                if (!imageRenderer.comparisonMode && imageRenderer.currentEffect != null) {
                    EffectHelper effectHelper = imageRenderer.effectEngine;
                    if (effectHelper != null) {
                        FilterEngine filterEngine = effectHelper.engine;
                        if (filterEngine != null) {
                            // i works as a boolean: 1 only when the engine exists and reports
                            // itself initialized.
                            i = filterEngine.isInitialized() ? 1 : 0;
                        } else {
                            i = 0;
                        }
                        if (i != 0) {
                            // Rereads effectEngine instead of reusing the earlier local, and
                            // checks it for null again before applying the strength.
                            EffectHelper currentHelper = imageRenderer.effectEngine;
                            if (currentHelper != null) {
                                currentHelper.applyDiveStrength(f);
                            }
                            imageRenderer.imageView.requestRender();
                        }
                    }
                }
                return;
            case 1:
                VideoFilterRenderer videoFrameRenderer = ((VideoFilterGLSurfaceView) this.target).renderer;
                float f2 = this.value;
                // Only stores and logs the rate; unlike the image branch, no redraw is requested.
                videoFrameRenderer.videoFrameRate = f2;
                RenderRegistry.helper.debug("Set video frame rate: " + f2 + " fps");
                return;
            default:
                VideoFrameExtractor videoFrameExtractor = (VideoFrameExtractor) this.target;
                // Forwards the value unchanged to the extractor's progress callback, without
                // clamping.
                videoFrameExtractor.callback.onProgress(this.value);
                return;
        }
    }
}
