/*
 * Runnable that defers one of three calls to a later run, picked by variant: 0 calls startCarousel
 * on a DeviceFoundPop, 1 asks a GLImageSurfaceView to render, and any other value invokes a
 * DeviceActionFunction.
 */
package com.melravel.reefcolor.ui;

public final class DeferredRunnable implements Runnable {
    public final int variant;
    /**
     * Must match the type the variant expects, or run throws ClassCastException.
     */
    public final Object target;

    public DeferredRunnable(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.variant;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((DeviceFoundPop) obj).startCarousel();
                return;
            case 1:
                int i2 = GLImageSurfaceView.$stable;
                ((GLImageSurfaceView) obj).requestRender();
                return;
            default:
                int i3 = NewbieGuideView.$stable;
                ((DeviceActionFunction) obj).invoke();
                return;
        }
    }
}
