package com.melravel.reefcolor.ui.feedback;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * Same key string as the binds-module key; both must name FeedbackViewModel exactly.
 */
@DaggerGenerated
@IdentifierNameString
public final class FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @KeepFieldType
  static FeedbackViewModel keepFieldType;

  /**
   * Class name of the view model, used as its lazy map key.
   */
  public static String lazyClassKeyName = "com.melravel.reefcolor.ui.feedback.FeedbackViewModel";
}
