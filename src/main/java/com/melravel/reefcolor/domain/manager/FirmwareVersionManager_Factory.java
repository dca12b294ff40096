/*
 * Supplies FirmwareVersionManager objects through its no-argument constructor. create returns the
 * shared factory held by FirmwareVersionManagerFactoryHolder instead of a new one, since this
 * factory keeps no state, while get builds a fresh manager on each call.
 */
package com.melravel.reefcolor.domain.manager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import firmware.FirmwareVersionManagerFactoryHolder;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FirmwareVersionManager_Factory implements Factory<FirmwareVersionManager> {
  @Override
  public FirmwareVersionManager get() {
    return newInstance();
  }

  public static FirmwareVersionManager_Factory create() {
    return FirmwareVersionManagerFactoryHolder.INSTANCE;
  }

  public static FirmwareVersionManager newInstance() {
    return new FirmwareVersionManager();
  }
}
