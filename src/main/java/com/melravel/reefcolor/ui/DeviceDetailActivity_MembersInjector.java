/*
 * Fills DeviceDetailActivity's firmwareVersionManager field. create wraps a provider, and each
 * injectMembers call takes one value from it and assigns it through the static
 * injectFirmwareVersionManager.
 */
package com.melravel.reefcolor.ui;

import com.melravel.reefcolor.domain.manager.FirmwareVersionManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceDetailActivity_MembersInjector implements MembersInjector<DeviceDetailActivity> {
  private final Provider<FirmwareVersionManager> firmwareVersionManagerProvider;

  public DeviceDetailActivity_MembersInjector(
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider) {
    this.firmwareVersionManagerProvider = firmwareVersionManagerProvider;
  }

  public static MembersInjector<DeviceDetailActivity> create(
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider) {
    return new DeviceDetailActivity_MembersInjector(firmwareVersionManagerProvider);
  }

  @Override
  public void injectMembers(DeviceDetailActivity instance) {
    // Asks the provider anew on every injection, so whether activities share one manager depends
    // on the provider's scope.
    injectFirmwareVersionManager(instance, firmwareVersionManagerProvider.get());
  }

  @InjectedFieldSignature("com.melravel.reefcolor.ui.DeviceDetailActivity.firmwareVersionManager")
  public static void injectFirmwareVersionManager(DeviceDetailActivity instance,
      FirmwareVersionManager firmwareVersionManager) {
    // Assigns the field directly, so the field cannot be private in DeviceDetailActivity.
    instance.firmwareVersionManager = firmwareVersionManager;
  }
}
