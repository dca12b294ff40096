/*
 * Supplies FirmwareUpdateChecker objects for Dagger. create wraps three providers, and each get
 * pulls an ApiService, a FirmwareVersionManager and a FirmwareParamManager from them and passes
 * the three to newInstance, which calls the constructor. The singleton scope in the metadata is
 * applied by the component that holds this factory, so each get call here builds a new checker.
 */
package com.melravel.reefcolor.domain.manager;

import app.auth.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FirmwareCheckManager_Factory implements Factory<FirmwareUpdateChecker> {
  private final Provider<ApiService> apiProvider;

  private final Provider<FirmwareVersionManager> firmwareVersionManagerProvider;

  private final Provider<FirmwareParamManager> firmwareParamManagerProvider;

  public FirmwareCheckManager_Factory(Provider<ApiService> apiProvider,
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider,
      Provider<FirmwareParamManager> firmwareParamManagerProvider) {
    this.apiProvider = apiProvider;
    this.firmwareVersionManagerProvider = firmwareVersionManagerProvider;
    this.firmwareParamManagerProvider = firmwareParamManagerProvider;
  }

  @Override
  public FirmwareUpdateChecker get() {
    // The providers are asked in constructor-argument order, so any work done to resolve them runs
    // for the api first, then the version manager, then the param manager.
    return newInstance(apiProvider.get(), firmwareVersionManagerProvider.get(), firmwareParamManagerProvider.get());
  }

  public static FirmwareCheckManager_Factory create(Provider<ApiService> apiProvider,
      Provider<FirmwareVersionManager> firmwareVersionManagerProvider,
      Provider<FirmwareParamManager> firmwareParamManagerProvider) {
    return new FirmwareCheckManager_Factory(apiProvider, firmwareVersionManagerProvider, firmwareParamManagerProvider);
  }

  public static FirmwareUpdateChecker newInstance(ApiService api,
      FirmwareVersionManager firmwareVersionManager, FirmwareParamManager firmwareParamManager) {
    return new FirmwareUpdateChecker(api, firmwareVersionManager, firmwareParamManager);
  }
}
