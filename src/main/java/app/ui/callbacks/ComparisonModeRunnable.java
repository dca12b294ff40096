package app.ui.callbacks;

import com.melravel.reefcolor.ui.reef.ImageFilterGLSurfaceView;
import com.melravel.reefcolor.ui.reef.ImageRenderer;
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView;

import app.logging.Logger2;
import app.logging.RenderRegistry;

/**
 * type selects the target's class: 0 is the image view, 1 the video view; any other value does
 * nothing. enabled is the flag passed to it.
 */
public final class ComparisonModeRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final boolean enabled;

    public ComparisonModeRunnable(int type, Object target, boolean enabled) {
        this.type = type;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        boolean comparisonMode = enabled;
        Object target = this.target;
        switch (type) {
            case 0:
                ImageRenderer imageRenderer = ((ImageFilterGLSurfaceView) target).renderer;
                imageRenderer.comparisonMode = comparisonMode;
                Logger2 imageLogger = RenderRegistry.helper;
                imageLogger.tag("ImageFilterGLSurfaceView");
                imageLogger.debug("Set comparison mode: " + comparisonMode);
                // Sets effectLogPending and requests a render, so the new mode is drawn without
                // waiting for another trigger.
                imageRenderer.effectLogPending = true;
                imageRenderer.imageView.requestRender();
                break;
            case 1:
                VideoFilterRenderer renderer = ((VideoFilterGLSurfaceView) target).renderer;
                renderer.comparisonMode = comparisonMode;
                Logger2 videoLogger = RenderRegistry.helper;
                videoLogger.tag("VideoFilterGLSurfaceView");
                videoLogger.debug("Set comparison mode: " + comparisonMode);
                // Same steps as the image case, using the video renderer and its view; the video
                // renderer has no pending effect log.
                renderer.glView.requestRender();
                break;
        }
    }
}
