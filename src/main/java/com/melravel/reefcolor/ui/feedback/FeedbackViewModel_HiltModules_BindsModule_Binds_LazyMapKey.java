package com.melravel.reefcolor.ui.feedback;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The key string must match FeedbackViewModel's full class name, so renaming or moving the class
 * means updating it.
 */
@DaggerGenerated
@IdentifierNameString
public final class FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @KeepFieldType
  static FeedbackViewModel keepFieldType;

  /**
   * Class name of the view model, used as its lazy map key.
   */
  public static String lazyClassKeyName = "com.melravel.reefcolor.ui.feedback.FeedbackViewModel";
}
