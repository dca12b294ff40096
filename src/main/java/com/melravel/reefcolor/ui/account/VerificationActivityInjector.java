/*
 * A Hilt entry point installed in the activity component, through which Hilt injects the members
 * of VerificationActivity.
 */
package com.melravel.reefcolor.ui.account;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = VerificationActivity.class)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface VerificationActivityInjector {
    void injectVerificationActivity(VerificationActivity verificationActivity);
}
