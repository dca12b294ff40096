/*
 * Decides how far and how often a held zoom control steps, based on the zoom ratio returned by the
 * supplier at each update(). Callers read timeInterval and currentStep after calling update(). The
 * constructor flag selects a smaller normal step and a longer interval for high zoom. The counters
 * only feed the log line.
 */
package app.camera2;

import kotlin.jvm.functions.Function0;
import app.logging.RenderRegistry;

public final class CameraZoomSpeedController {
    public final Function0 zoomSupplier;
    public long timeInterval;
    public float stepNormal;
    public long timeIntervalMax;
    public float stepFast;
    public float currentStep;
    public int timeCount;
    public int totalTimeCount;

    /**
     * With the flag off, the step is 0.1 everywhere except below 1.0x, and the interval above 3.0x
     * is 15. With it on, stepNormal and stepFast become 0.05 and the above-3.0x interval becomes
     * 60, so the 1x–3x band and the above-3x band behave the same.
     */
    public CameraZoomSpeedController(boolean enableOptimization, Function0 currentZoomSupplier) {
        this.timeInterval = 80;
        this.stepNormal = 0.1f;
        this.timeIntervalMax = 15;
        this.stepFast = 0.1f;
        this.currentStep = 0.1f;
        this.zoomSupplier = currentZoomSupplier;
        if (enableOptimization) {
            this.stepNormal = 0.05f;
            this.timeIntervalMax = 60;
            this.stepFast = this.stepNormal;
        }
    }

    /**
     * Updates the zoom speed and step based on the current zoom level.
     */
    public final void update() {
        // Neither counter is reset anywhere in this class; both grow with every call.
        this.totalTimeCount++;
        this.timeCount++;
        // The supplier must return a Float or null; any other type throws ClassCastException here.
        Float currentZoomRatio = (Float) this.zoomSupplier.invoke();
        float currentStepNormal = this.stepNormal;
        // A null ratio gets the same interval and step as the 1.0–3.0 band. With the flag off, a
        // ratio of 4.0 gives interval 15 and step 0.1, and a ratio of 0.8 gives 75 and 0.05.
        if (currentZoomRatio == null) {
            this.timeInterval = 60;
            this.currentStep = currentStepNormal;
        } else if (currentZoomRatio < 1.0f) {
            // Below 1.0x - slower, finer control
            this.timeInterval = 75;
            this.currentStep = 0.05f;
        } else if (currentZoomRatio <= 3.0f) {
            // Between 1.0x and 3.0x - normal speed
            this.timeInterval = 60;
            this.currentStep = currentStepNormal;
        } else {
            // Above 3.0x - fastest interval and step
            this.timeInterval = this.timeIntervalMax;
            this.currentStep = this.stepFast;
        }
        RenderRegistry.logger.debug(
                new StringBuilder("CameraZoomSpeedController update timecount = ").append(this.timeCount)
                        .append(" totalTimeCount = ").append(this.totalTimeCount)
                        .append(" timeInterval=").append(this.timeInterval)
                        .append(" currentZoom=").append(currentZoomRatio)
                        .append(" step=").append(this.currentStep)
                        .toString()
        );
    }
}
