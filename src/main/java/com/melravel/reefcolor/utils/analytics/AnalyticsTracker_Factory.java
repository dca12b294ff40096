/*
 * Dagger factory that builds AnalyticsTracker from four providers: an application context, the app
 * database, the API service and a Gson instance. get pulls a value from each provider and passes
 * them to newInstance in constructor order. create is the static entry point used to wire the
 * factory.
 */
package com.melravel.reefcolor.utils.analytics;

import android.content.Context;

import app.auth.ApiService;

import com.google.gson.Gson;
import com.melravel.reefcolor.repository.db.AppDatabase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class AnalyticsTracker_Factory implements Factory<AnalyticsTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<AppDatabase> databaseProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<Gson> gsonProvider;

  public AnalyticsTracker_Factory(Provider<Context> contextProvider,
      Provider<AppDatabase> databaseProvider, Provider<ApiService> apiProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
    this.apiProvider = apiProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AnalyticsTracker get() {
    // Each call reads all four providers again and constructs a new tracker; this class does no
    // caching, so single-instance behaviour depends on how the component wraps the factory.
    return newInstance(contextProvider.get(), databaseProvider.get(), apiProvider.get(), gsonProvider.get());
  }

  public static AnalyticsTracker_Factory create(Provider<Context> contextProvider,
      Provider<AppDatabase> databaseProvider, Provider<ApiService> apiProvider,
      Provider<Gson> gsonProvider) {
    return new AnalyticsTracker_Factory(contextProvider, databaseProvider, apiProvider, gsonProvider);
  }

  // Argument order must match the AnalyticsTracker constructor exactly.
  public static AnalyticsTracker newInstance(Context context, AppDatabase database,
      ApiService api, Gson gson) {
    return new AnalyticsTracker(context, database, api, gson);
  }
}
