/*
 * Hilt entry point installed in the activity component. It declares the single method through
 * which a DeleteAccountActivity receives its injected members.
 */
package com.melravel.reefcolor.ui.account;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(value={ActivityComponent.class})
@GeneratedEntryPoint
@OriginatingElement(topLevelClass=DeleteAccountActivity.class)
public interface DeleteAccountEntryPoint {
    public void injectDeleteAccountActivity(DeleteAccountActivity activity);
}
