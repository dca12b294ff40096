/*
 * Hilt entry point installed in the activity component; its single method lets the component
 * inject the fields of a UserInfoActivity.
 */
package com.melravel.reefcolor.ui.account;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = UserInfoActivity.class)
@GeneratedEntryPoint
public interface UserInfoActivityInjector {
    void injectUserInfoActivity(UserInfoActivity activity);
}
