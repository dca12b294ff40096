/*
 * Dagger factory for FeedbackViewModel. get asks the ApiService provider for a value on every call
 * and builds a new view model from it through newInstance, which callers can also use directly
 * with their own ApiService.
 */
package com.melravel.reefcolor.ui.feedback;

import app.auth.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class FeedbackViewModel_Factory implements Factory<FeedbackViewModel> {
  /**
   * Held rather than resolved, so the service is looked up only when get runs.
   */
  private final Provider<ApiService> apiProvider;

  public FeedbackViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FeedbackViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static FeedbackViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new FeedbackViewModel_Factory(apiProvider);
  }

  public static FeedbackViewModel newInstance(ApiService api) {
    return new FeedbackViewModel(api);
  }
}
