/*
 * Carries MainViewModel's class name as the lazy map key for the binds module, and the typed field
 * keeps a reference to that class.
 */
package com.melravel.reefcolor.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melravel.reefcolor.ui.MainViewModel";
}
