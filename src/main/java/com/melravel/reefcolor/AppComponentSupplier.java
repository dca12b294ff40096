/*
 * Supplies the app-wide singleton component: get wraps the app in an ApplicationContextModule and
 * pairs it with a new NetworkModule.
 */
package com.melravel.reefcolor;

import app.auth.NetworkModule;

import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.Preconditions;

public final class AppComponentSupplier implements ComponentSupplier {
  public final Hilt_App app;

  public AppComponentSupplier(Hilt_App app) {
    this.app = app;
  }

  @Override
  public final Object get() {
    ApplicationContextModule module = Preconditions.checkNotNull(new ApplicationContextModule(app));
    // Fails fast if the context module is missing, because the component cannot be built without a
    // context.
    Preconditions.checkBuilderRequirement(module, ApplicationContextModule.class);
    return new SingletonCImpl(
        module,
        new NetworkModule());
  }
}
