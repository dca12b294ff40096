/*
 * Injection hook that the fragment-scoped Hilt component implements, so a DeviceListFragment's
 * fields can be injected through that component.
 */
package com.melravel.reefcolor.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({FragmentComponent.class})
@OriginatingElement(
    topLevelClass = DeviceListFragment.class
)
@GeneratedEntryPoint
public interface DeviceListFragmentEntryPoint {
  void injectDeviceListFragment(DeviceListFragment deviceListFragment);
}
