/*
 * Deferred task. When it runs, the log says after the container's layout is done, it logs the
 * retry and asks MainActivity to position the focus view again at the stored anchor, with or
 * without animation.
 */
package com.melravel.reefcolor;

import app.logging.RenderRegistry;

public final class FocusRetryRunnable implements Runnable {
  public final MainActivity mainActivity;

  public final float anchorX;

  public final float anchorY;

  public final boolean animated;

  public FocusRetryRunnable(MainActivity mainActivity, float anchorX, float anchorY,
      boolean animated) {
    this.mainActivity = mainActivity;
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.animated = animated;
  }

  @Override
  public final void run() {
    Object byteStringCodec = MainActivity.Companion;
    RenderRegistry.instance.log("Focus: Container layout completed, retrying positioning");
    mainActivity.positionFocusView(anchorX, anchorY, animated);
  }
}
