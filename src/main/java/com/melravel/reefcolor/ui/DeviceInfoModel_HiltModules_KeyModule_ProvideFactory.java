/*
 * Factory that always provides true for DeviceInfoModel's entry in the Hilt view-model key set
 * named by its qualifier; create always returns one shared instance.
 */
package com.melravel.reefcolor.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceInfoModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeviceInfoModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return true;
  }

  // The JVM initializes INSTANCE on first use of this holder, which gives lazy, thread-safe
  // creation without locks.
  public static final class InstanceHolder {
    static final DeviceInfoModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeviceInfoModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
