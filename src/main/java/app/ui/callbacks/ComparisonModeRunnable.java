package app.ui.callbacks;

import android.view.View;

import androidx.camera.video.internal.audio.AudioStream;
import androidx.camera.video.internal.audio.AudioStreamImpl;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.source.preload.PreCacheHelper;

import com.google.android.material.internal.ViewUtils;
import com.melravel.reefcolor.MainActivity;
import com.melravel.reefcolor.ui.reef.ImageFilterGLSurfaceView;
import com.melravel.reefcolor.ui.reef.ImageRenderer;
import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView;

import app.logging.Logger2;
import app.logging.RenderRegistry;

/**
 * type selects the target's class: 0 is the image view, 1 the video view, 2 to 6 library helpers,
 * and any other value a MainActivity. enabled is the flag passed to it.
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
                VideoFrameRenderer renderer = ((VideoFilterGLSurfaceView) target).renderer;
                renderer.comparisonMode = comparisonMode;
                Logger2 videoLogger = RenderRegistry.helper;
                videoLogger.tag("VideoFilterGLSurfaceView");
                videoLogger.debug("Set comparison mode: " + comparisonMode);
                // Same steps as the image case, using the video renderer and its view.
                renderer.effectLogPending = true;
                renderer.glView.requestRender();
                break;
            case 2:
                AudioStreamImpl.a((AudioStream.AudioStreamCallback) target, comparisonMode);
                break;
            case 3:
                AudioRendererEventListener.EventDispatcher.a((AudioRendererEventListener.EventDispatcher) target, comparisonMode);
                break;
            case 4:
                DownloadHelper.d((DownloadHelper) target, comparisonMode);
                break;
            case 5:
                PreCacheHelper.c((PreCacheHelper) target, comparisonMode);
                break;
            case 6:
                ViewUtils.a((View) target, comparisonMode);
                break;
            default:
                Object byteStringCodec = MainActivity.Companion;
                ((MainActivity) target).applyToggle(comparisonMode);
                break;
        }
    }
}
