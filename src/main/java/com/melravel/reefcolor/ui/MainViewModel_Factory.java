/*
 * Dagger factory for MainViewModel. Each get() pulls an ApiService and the application Context
 * from their providers and passes them to a new MainViewModel, so every call yields a fresh
 * instance.
 */
package com.melravel.reefcolor.ui;

import android.content.Context;

import app.auth.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<ApiService> apiProvider;

  /**
   * Qualified as the application context by the class's qualifier metadata, so the view model
   * receives the application context rather than an activity.
   */
  private final Provider<Context> contextProvider;

  public MainViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(apiProvider.get(), contextProvider.get());
  }

  public static MainViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<Context> contextProvider) {
    return new MainViewModel_Factory(apiProvider, contextProvider);
  }

  /**
   * Builds the view model directly, without going through the providers.
   */
  public static MainViewModel newInstance(ApiService api, Context context) {
    return new MainViewModel(api, context);
  }
}
