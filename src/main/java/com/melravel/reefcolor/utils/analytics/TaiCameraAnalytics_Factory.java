/*
 * Dagger factory for TaiCameraAnalytics, whose dependencies are the analytics tracker, the data
 * mapper, an application context and the firmware version manager. Construction goes through the
 * static newInstance, which get and any direct callers share. create only wraps the four providers
 * in a new factory.
 */
package com.melravel.reefcolor.utils.analytics;

import android.content.Context;

import com.melravel.reefcolor.domain.manager.FirmwareVersionManager;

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
public final class TaiCameraAnalytics_Factory implements Factory<TaiCameraAnalytics> {
  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<AnalyticsDataMapper> dataMapperProvider;

  private final Provider<Context> contextProvider;

  private final Provider<FirmwareVersionManager> firmwareVersionManagerProvider;

  // Stores the providers without resolving them, so no dependency is created until get is called.
  public TaiCameraAnalytics_Factory(Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<AnalyticsDataMapper> dataMapperProvider, Provider<Context> contextProvider,
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.dataMapperProvider = dataMapperProvider;
    this.contextProvider = contextProvider;
    this.firmwareVersionManagerProvider = firmwareVersionManagerProvider;
  }

  @Override
  public TaiCameraAnalytics get() {
    // Providers are resolved in the same order as the constructor parameters. Each get call builds
    // a new TaiCameraAnalytics and asks every provider again, so a tracker provider that is not
    // scoped would also create a fresh tracker per call.
    return newInstance(analyticsTrackerProvider.get(), dataMapperProvider.get(), contextProvider.get(), firmwareVersionManagerProvider.get());
  }

  public static TaiCameraAnalytics_Factory create(
      Provider<AnalyticsTracker> analyticsTrackerProvider,
      Provider<AnalyticsDataMapper> dataMapperProvider, Provider<Context> contextProvider,
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider) {
    return new TaiCameraAnalytics_Factory(analyticsTrackerProvider, dataMapperProvider, contextProvider, firmwareVersionManagerProvider);
  }

  public static TaiCameraAnalytics newInstance(AnalyticsTracker analyticsTracker,
      AnalyticsDataMapper dataMapper, Context context,
      FirmwareVersionManager firmwareVersionManager) {
    // Arguments are passed through unchanged; no null checks happen here.
    return new TaiCameraAnalytics(analyticsTracker, dataMapper, context, firmwareVersionManager);
  }
}
