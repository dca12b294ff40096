/*
 * Forwards pinch-zoom gestures from an Android ScaleGestureDetector to a zoom handler reached
 * through the owner object. Both mode branches of onScale do the same work: cast owner to
 * FirmwareParamManager, take its dispatcher as a Dispatcher, and pass the scale factor and focus
 * point to applyZoom. onScaleBegin accepts every gesture and onScaleEnd does nothing.
 */
package app.core;

import android.view.ScaleGestureDetector;

public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Any value other than 0 takes the default branch, which behaves the same as case 0.
     */
    public final int mode;
    /**
     * Must be a FirmwareParamManager whose dispatcher field holds a Dispatcher, or onScale throws
     * ClassCastException.
     */
    public final Object owner;

    public ScaleListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    private final void onScalePrepare(ScaleGestureDetector detector) {
    }

    private final void onScaleReset(ScaleGestureDetector detector) {
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        switch (this.mode) {
            case 0:
                FirmwareParamManager manager = (FirmwareParamManager) this.owner;
                // A NaN or infinite factor returns false, which tells the detector the event was
                // not consumed, so it keeps measuring from the previous span; a finite negative
                // factor is skipped but still returns true.
                boolean isValid = !Float.isNaN(detector.getScaleFactor()) && !Float.isInfinite(detector.getScaleFactor());
                if (isValid && detector.getScaleFactor() >= 0) {
                    Dispatcher dispatcher = (Dispatcher) manager.dispatcher;
                    float scaleFactor = detector.getScaleFactor();
                    float focusX = detector.getFocusX();
                    float focusY = detector.getFocusY();
                    dispatcher.applyZoom(scaleFactor, focusX, focusY);
                }
                return isValid;
            default:
                FirmwareParamManager paramManager = (FirmwareParamManager) this.owner;
                boolean isValid2 = !Float.isNaN(detector.getScaleFactor()) && !Float.isInfinite(detector.getScaleFactor());
                if (isValid2 && detector.getScaleFactor() >= 0) {
                    Dispatcher dispatcher = (Dispatcher) paramManager.dispatcher;
                    float scaleFactor = detector.getScaleFactor();
                    float focusX = detector.getFocusX();
                    float focusY = detector.getFocusY();
                    dispatcher.applyZoom(scaleFactor, focusX, focusY);
                }

                return isValid2;
        }
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale calls for this gesture.
        switch (this.mode) {
            case 0:
                return true;
            default:
                return true;
        }
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        int mode = this.mode;
    }
}
