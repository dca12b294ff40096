/*
 * Keeps the DeviceInfoModel class name as the string key of the key-module binding, and a typed
 * field that keeps that class referenced.
 */
package com.melravel.reefcolor.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@DaggerGenerated
@IdentifierNameString
@SuppressWarnings({
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DeviceInfoModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.melravel.reefcolor.ui.DeviceInfoModel";

  @KeepFieldType
  static DeviceInfoModel keepFieldType;
}
