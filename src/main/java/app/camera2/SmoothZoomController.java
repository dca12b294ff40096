/*
 * Animates the zoom from currentZoom to a target over a given duration with an
 * accelerate-decelerate curve. A ZoomUpdateListener receives each frame along with this
 * controller, the camera and the camera's reported zoom range. setZoomRatio stores a value and
 * notifies zoomListener only when the value changes. smoothZoomTo does nothing until cameraUseCase
 * has been set.
 */
package app.camera2;

import app.device.MediaImageUtils;
import kotlin.jvm.functions.Function1;
import com.melravel.reefcolor.camera.CameraApi;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import kotlin.Pair;

public final class SmoothZoomController {
    public CameraApi cameraUseCase;
    public float currentZoom;
    public ValueAnimator zoomAnimator;
    public Function1 zoomListener;
    public Function1 zoomRangeListener;

    public final void smoothZoomTo(float targetZoomRatio, long duration) {
        try {
            MediaImageUtils.debug("smoothZoomTo targetZoomRatio = " + targetZoomRatio);
            CameraApi cameraUseCase = this.cameraUseCase;
            if (cameraUseCase == null) {
                return;
            }
            // Cancelling first stops an earlier animation from pushing values while the new one
            // runs. The new animation starts from currentZoom as it stands at this call.
            if (this.zoomAnimator != null) {
                this.zoomAnimator.cancel();
            }

            // Camera zoom range, handed to the update listener
            Pair zoomRange = cameraUseCase.getZoomRange();
            // Both range ends must be Numbers, otherwise the casts throw; the catch then logs the
            // error and no animation starts.
            float minZoom = ((Number) zoomRange.getFirst()).floatValue();
            float maxZoom = ((Number) zoomRange.getSecond()).floatValue();

            MediaImageUtils.debug("smoothZoomTo minZoom = 0.5 maxZoom = 15.0 (CameraConfig range)");

            // The target itself is clamped to the fixed 0.5-15.0 range
            float finalValue = kotlin.ranges.RangesKt.coerceIn(targetZoomRatio, 0.5F, 15.0F);
            android.animation.ValueAnimator animator = ValueAnimator.ofFloat(this.currentZoom, finalValue);
            animator.setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ZoomUpdateListener(this, cameraUseCase, minZoom, maxZoom));
            animator.start();
            this.zoomAnimator = animator;
            MediaImageUtils.debug("Smooth zooming from " + this.currentZoom + " to " + finalValue + " (multi-lens enabled)");
        } catch (Exception ex) {
            MediaImageUtils.error("Error during smooth zoom: " + ex.getMessage());
        }
    }

    public final void setZoomRatio(float value) {
        // Uses exact float equality, so setting 1.0 twice in a row notifies the listener once.
        if (this.currentZoom == value) {
            return;
        }
        this.currentZoom = value;
        Function1 listener = this.zoomListener;
        if (listener != null) {
            listener.invoke(value);
        }
    }
}
