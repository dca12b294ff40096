package app.camera2;

import android.animation.ValueAnimator;

import com.melravel.reefcolor.camera.CameraApi;

/**
 * Drives SmoothZoomController's animation: each frame goes to the camera clamped to the camera's
 * own zoom range, and to the controller through setZoomRatio.
 */
public final class ZoomUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SmoothZoomController controller;
    public final CameraApi cameraUseCase;
    public final float minZoom;
    public final float maxZoom;

    public ZoomUpdateListener(SmoothZoomController controller, CameraApi cameraUseCase, float minZoom, float maxZoom) {
        this.controller = controller;
        this.cameraUseCase = cameraUseCase;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        cameraUseCase.setZoomRatio(kotlin.ranges.RangesKt.coerceIn(value, minZoom, maxZoom));
        controller.setZoomRatio(value);
    }
}
