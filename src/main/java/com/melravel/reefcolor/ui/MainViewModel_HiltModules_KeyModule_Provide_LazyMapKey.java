/*
 * Carries MainViewModel's class name as the lazy map key for the key module, and the typed field
 * keeps a reference to that class.
 */
package com.melravel.reefcolor.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @KeepFieldType
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melravel.reefcolor.ui.MainViewModel";
}
