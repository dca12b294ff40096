/*
 * Hilt entry point installed in the activity component; its single method lets the component
 * inject the fields of a LoginActivity.
 */
package com.melravel.reefcolor.ui.account;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = LoginActivity.class)
@GeneratedEntryPoint
public interface LoginActivityInjector {
    void injectLoginActivity(LoginActivity activity);
}
