/*
 * Builds LogPreferencesManager instances from a Context supplied through a Dagger Provider.
 */
package com.melravel.reefcolor.data;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class LogPreferencesManager_Factory implements Factory<LogPreferencesManager> {
  private final Provider<Context> contextProvider;

  public LogPreferencesManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LogPreferencesManager get() {
    // Resolves the Context from the provider anew on each call and returns a new manager; this
    // factory keeps no instance itself.
    return newInstance(contextProvider.get());
  }

  public static LogPreferencesManager_Factory create(Provider<Context> contextProvider) {
    return new LogPreferencesManager_Factory(contextProvider);
  }

  /**
   * Direct construction path for callers that already hold a Context and need no provider.
   */
  public static LogPreferencesManager newInstance(Context context) {
    return new LogPreferencesManager(context);
  }
}
