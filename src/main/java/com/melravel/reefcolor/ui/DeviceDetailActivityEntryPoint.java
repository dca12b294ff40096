/*
 * Hilt entry point installed in ActivityComponent. ActivityContextInjector casts the generated
 * component to it and calls its single method to inject a DeviceDetailActivity.
 */
package com.melravel.reefcolor.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = DeviceDetailActivity.class)
@InstallIn({ActivityComponent.class})
@GeneratedEntryPoint
public interface DeviceDetailActivityEntryPoint {
    void injectDeviceDetailActivity(DeviceDetailActivity deviceDetailActivity);
}
