/*
 * Supplies FirmwareParamManager objects through its no-argument constructor. create returns the
 * shared factory held by FirmwareParamManagerFactoryHolder instead of a new one, since this
 * factory keeps no state, while get builds a fresh manager on each call.
 */
package com.melravel.reefcolor.domain.manager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import firmware.FirmwareParamManagerFactoryHolder;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FirmwareParamManager_Factory implements Factory<FirmwareParamManager> {
  @Override
  public FirmwareParamManager get() {
    return newInstance();
  }

  public static FirmwareParamManager_Factory create() {
    return FirmwareParamManagerFactoryHolder.INSTANCE;
  }

  public static FirmwareParamManager newInstance() {
    return new FirmwareParamManager();
  }
}
