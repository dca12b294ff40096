/*
 * Hilt entry point installed in the activity component, with one method that injects
 * MineActivity's members from that component.
 */
package com.melravel.reefcolor.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = MineActivity.class)
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface MineActivityEntryPoint {
    void injectMineActivity(MineActivity activity);
}
