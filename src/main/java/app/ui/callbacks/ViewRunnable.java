/*
 * Runnable that performs one step on a video view's renderer, chosen by actionId. Id 1 resets the
 * frame counters, and any id other than 0 and 1 refreshes the watermark renderer.
 */
package app.ui.callbacks;

import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView;

public final class ViewRunnable implements Runnable {
    public final int actionId;
    public final VideoFilterGLSurfaceView view;

    /**
     * The float argument is never read. This constructor always sets id 0.
     */
    public ViewRunnable(VideoFilterGLSurfaceView view, float ignored) {
        this.actionId = 0;
        this.view = view;
    }

    public ViewRunnable(VideoFilterGLSurfaceView view, int actionId) {
        this.actionId = actionId;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                VideoFilterRenderer videoFilterRenderer = this.view.renderer;
                // Id 0 reads the renderer and calls getClass on it. This throws
                // NullPointerException if the renderer is null and has no other effect.
                videoFilterRenderer.getClass();
                break;
            case 1:
                this.view.renderer.resetFrameCounters();
                break;
            // Every id other than 0 and 1, negatives included, refreshes the watermark.
            default:
                this.view.renderer.getWatermarkRenderer().refresh();
                break;
        }
    }
}
