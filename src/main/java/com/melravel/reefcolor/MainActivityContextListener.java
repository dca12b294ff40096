/*
 * Injects a Hilt_MainActivity into the activity component once its context becomes available. The
 * activity's injected flag makes any later callback do nothing, and the cast assumes the activity
 * is a MainActivity.
 */
package com.melravel.reefcolor;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

public final class MainActivityContextListener implements OnContextAvailableListener {
  public final Hilt_MainActivity activity;

  public MainActivityContextListener(Hilt_MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onContextAvailable(Context it) {
    if (!this.activity.injected) {
      this.activity.injected = true;
      ((MainActivityEntryPoint) this.activity.generatedComponent()).injectMainActivity((MainActivity) UnsafeCasts.unsafeCast(this.activity));
    }
  }
}
