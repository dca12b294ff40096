/*
 * Runnable that applies stored ints to a target object chosen by actionId. Id 0 sets the video
 * size on a VideoFilterGLSurfaceView's renderer, id 1 updates a SurfaceEdge's transformation, and
 * any other id sets a CameraController's enabled use cases from x alone. The target is cast at run
 * time, so an id paired with the wrong target type throws ClassCastException.
 */
package app.ui.callbacks;

import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.view.CameraController;

import com.melravel.reefcolor.ui.reef.VideoFilterGLSurfaceView;

public final class DelegatingRunnable implements Runnable {
    public final int actionId;
    public final Object target;
    public final int x;
    public final int y;

    public DelegatingRunnable(Object target, int x, int y, int actionId) {
        this.actionId = actionId;
        this.target = target;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                ((VideoFilterGLSurfaceView) this.target).renderer.setVideoSize(this.x, this.y);
                return;
            case 1:
                ((SurfaceEdge) this.target).updateTransformation(this.x, this.y);
                return;
            default:
                ((CameraController) this.target).setEnabledUseCases(this.x);
                return;
        }
    }
}
