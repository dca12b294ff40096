/*
 * Runnable tied to a focus-circle ImageView. Kind 0 only logs the view's final position after its
 * animation, and any other kind hides the view and logs that.
 */
package com.melravel.reefcolor;

import android.widget.ImageView;

import app.logging.RenderRegistry;

public final class FocusCircleRunnable implements Runnable {
    public final int kind;
    public final ImageView view;

    public FocusCircleRunnable(ImageView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RenderRegistry.logger.debug("Focus: Circle animation completed - final position: (" + this.view.getX() + ", " + this.view.getY() + ")");
                break;
            default:
                // 8 is View.GONE, so the circle also stops taking layout space rather than just
                // turning invisible.
                this.view.setVisibility(8);
                RenderRegistry.logger.debug("Focus: Circle hidden");
                break;
        }
    }
}
