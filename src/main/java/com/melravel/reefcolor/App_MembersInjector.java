/*
 * Fills three injected fields of App: analytics, firmware version manager and flash parameter
 * repository. injectMembers asks each provider for a value in that fixed order and passes it to a
 * static setter that writes the field directly. The static setters can also be called on their own
 * with values that are already built.
 */
package com.melravel.reefcolor;

import com.melravel.reefcolor.domain.manager.FirmwareVersionManager;
import com.melravel.reefcolor.repository.FlashParamsRepository;
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class App_MembersInjector implements MembersInjector<App> {
  /**
   * A provider is read once per injectMembers call; whether it returns a shared or a fresh
   * instance depends on the scope of its binding.
   */
  private final Provider<TaiCameraAnalytics> analyticsProvider;

  private final Provider<FirmwareVersionManager> firmwareVersionManagerProvider;

  private final Provider<FlashParamsRepository> flashParamsRepositoryProvider;

  public App_MembersInjector(Provider<TaiCameraAnalytics> analyticsProvider,
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider,
      Provider<FlashParamsRepository> flashParamsRepositoryProvider) {
    this.analyticsProvider = analyticsProvider;
    this.firmwareVersionManagerProvider = firmwareVersionManagerProvider;
    this.flashParamsRepositoryProvider = flashParamsRepositoryProvider;
  }

  /**
   * Factory method that does the same as the constructor.
   */
  public static MembersInjector<App> create(Provider<TaiCameraAnalytics> analyticsProvider,
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider,
      Provider<FlashParamsRepository> flashParamsRepositoryProvider) {
    return new App_MembersInjector(analyticsProvider, firmwareVersionManagerProvider, flashParamsRepositoryProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // Providers are queried only when injectMembers runs, so creating this injector builds none of
    // the three objects.
    injectAnalytics(instance, analyticsProvider.get());
    injectFirmwareVersionManager(instance, firmwareVersionManagerProvider.get());
    injectFlashParamsRepository(instance, flashParamsRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.melravel.reefcolor.App.analytics")
  public static void injectAnalytics(App instance, TaiCameraAnalytics analytics) {
    // Writes the field directly, so App.analytics must not be private and must be visible from
    // this package.
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("com.melravel.reefcolor.App.firmwareVersionManager")
  public static void injectFirmwareVersionManager(App instance,
      FirmwareVersionManager firmwareVersionManager) {
    instance.firmwareVersionManager = firmwareVersionManager;
  }

  @InjectedFieldSignature("com.melravel.reefcolor.App.flashParamsRepository")
  public static void injectFlashParamsRepository(App instance,
      FlashParamsRepository flashParamsRepository) {
    instance.flashParamsRepository = flashParamsRepository;
  }
}
