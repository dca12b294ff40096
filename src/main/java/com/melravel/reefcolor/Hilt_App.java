/*
 * Base Application that owns the app-wide component manager and injects the App subclass when it
 * is created. The manager builds the root component lazily through AppComponentSupplier. onCreate
 * injects App's fields before the platform onCreate runs, and the injected flag stops a second
 * injection.
 */
package com.melravel.reefcolor;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_App extends Application implements GeneratedComponentManagerHolder {
  public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new AppComponentSupplier(this));

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
  public final GeneratedComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public void onCreate() {
    if (!injected) {
      injected = true;
      ((AppEntryPoint) componentManager.generatedComponent()).injectApp((App) UnsafeCasts.unsafeCast(this));
    }
    super.onCreate();
  }
}
