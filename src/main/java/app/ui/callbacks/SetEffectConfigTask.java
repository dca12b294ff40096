/*
 * Runnable that applies a new strength to a video view's renderer and asks for a redraw. It always
 * stores the strength as the renderer's intensity. When a path is given and the renderer's effect
 * pipeline has an initialized engine, it also pushes the strength to the pipeline and logs it. It
 * finishes by requesting a render.
 */
package app.ui.callbacks;

import app.device.EffectHelper;
import app.effect.engine.FilterEngine;
import app.logging.Logger2;
import app.logging.RenderRegistry;

import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView;

public final class SetEffectConfigTask implements Runnable {
    public final VideoFilterGLSurfaceView view;
    public final String path;
    public final float strength;

    public SetEffectConfigTask(VideoFilterGLSurfaceView view, String path, float strength) {
        this.view = view;
        this.path = path;
        this.strength = strength;
    }

    @Override
    public final void run() {
        VideoFilterRenderer videoFilterRenderer = this.view.renderer;
        float strength = this.strength;
        // The intensity is updated before any check, so it changes even when the path is null or
        // the engine is not ready.
        videoFilterRenderer.intensity = strength;
        String path = this.path;
        // The pipeline is updated only if the path is non-null, the pipeline is non-null, and its
        // engine exists and reports itself initialized. If any of these fails, the pipeline step
        // and the log line are skipped.
        if (path != null) {
            EffectHelper effectHelper = videoFilterRenderer.effectPipeline;
            if (effectHelper != null) {
                FilterEngine filterEngine = effectHelper.engine;
                if (filterEngine != null ? filterEngine.isInitialized() : false) {
                    // The field is read again and checked for null before applyDiveStrength is
                    // called.
                    EffectHelper pipeline = videoFilterRenderer.effectPipeline;
                    if (pipeline != null) {
                        pipeline.applyDiveStrength(strength);
                    }
                    Logger2 logger = RenderRegistry.helper;
                    logger.tag("VideoFilterGLSurfaceView");
                    logger.debug("Set effect config: path=" + path + ", strength=" + strength);
                }
            }
        }
        // The redraw is requested on every run, including when the pipeline step was skipped.
        videoFilterRenderer.glView.requestRender();
    }
}
