/*
 * Keeps the view given at construction in a public field, yet neither callback reads that field or
 * its own view argument.
 */
package app.imagerequest;

import android.view.View;

/**
 * Attach state listener whose callbacks do nothing.
 */
public final class AttachListener implements View.OnAttachStateChangeListener {
  public final View view;

  public AttachListener(View view) {
    this.view = view;
  }

  @Override
  public final void onViewAttachedToWindow(View view) {
  }

  @Override
  public final void onViewDetachedFromWindow(View view) {
  }
}
