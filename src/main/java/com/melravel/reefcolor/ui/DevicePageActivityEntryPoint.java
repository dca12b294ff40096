/*
 * Injection hook that the activity-scoped Hilt component implements, letting code holding that
 * component inject a DevicePageActivity's fields.
 */
package com.melravel.reefcolor.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({ActivityComponent.class})
@OriginatingElement(
    topLevelClass = DevicePageActivity.class
)
@GeneratedEntryPoint
public interface DevicePageActivityEntryPoint {
  void injectDevicePageActivity(DevicePageActivity devicePageActivity);
}
