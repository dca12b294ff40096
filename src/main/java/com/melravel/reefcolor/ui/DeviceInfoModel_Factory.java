/*
 * Factory for DeviceInfoModel that holds four providers: the API service, the device repository,
 * the firmware version manager and the firmware parameter manager. Each get pulls one value from
 * every provider and passes them to newInstance, which calls the DeviceInfoModel constructor.
 * create builds the factory, and newInstance works alone when all four dependencies are already in
 * hand.
 */
package com.melravel.reefcolor.ui;

import app.auth.ApiService;
import repository.DeviceRepository;

import com.melravel.reefcolor.domain.manager.FirmwareParamManager;
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata
@ScopeMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceInfoModel_Factory implements Factory<DeviceInfoModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<FirmwareVersionManager> firmwareVersionManagerProvider;

  private final Provider<FirmwareParamManager> firmwareParamManagerProvider;

  public DeviceInfoModel_Factory(Provider<ApiService> apiProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider,
      Provider<FirmwareParamManager> firmwareParamManagerProvider) {
    this.apiProvider = apiProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.firmwareVersionManagerProvider = firmwareVersionManagerProvider;
    this.firmwareParamManagerProvider = firmwareParamManagerProvider;
  }

  @Override
  public DeviceInfoModel get() {
    // Nothing is cached: each call builds a new DeviceInfoModel and asks every provider again, so
    // any sharing must come from the providers themselves.
    return newInstance(apiProvider.get(), deviceRepositoryProvider.get(), firmwareVersionManagerProvider.get(), firmwareParamManagerProvider.get());
  }

  public static DeviceInfoModel_Factory create(Provider<ApiService> apiProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider,
      Provider<FirmwareParamManager> firmwareParamManagerProvider) {
    return new DeviceInfoModel_Factory(apiProvider, deviceRepositoryProvider, firmwareVersionManagerProvider, firmwareParamManagerProvider);
  }

  public static DeviceInfoModel newInstance(ApiService api, DeviceRepository deviceRepository,
      FirmwareVersionManager firmwareVersionManager, FirmwareParamManager firmwareParamManager) {
    // Argument order must match DeviceInfoModel's constructor, since all four are passed
    // positionally.
    return new DeviceInfoModel(api, deviceRepository, firmwareVersionManager, firmwareParamManager);
  }
}
