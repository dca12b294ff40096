/*
 * Registered as an OnContextAvailableListener on a ComponentActivity, it injects that activity's
 * members at most once, when the context becomes available. The kind chosen at construction picks
 * the Hilt base class to cast to. Each branch checks and sets that base class's injected flag,
 * then casts the activity's generated component to the matching entry point interface and asks it
 * to inject the activity.
 */
package com.melravel.reefcolor.ui;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Runs the Hilt member injection of an activity once its context is available; kind selects the activity type.
 */
public final class ActivityContextInjector implements OnContextAvailableListener {
    /**
     * 0 selects DeviceDetailActivity, 1 DevicePageActivity and every other value MineActivity, so
     * an unexpected kind casts the activity to Hilt_MineActivity and throws ClassCastException if
     * it is not one.
     */
    public final int kind;

    public ActivityContextInjector(ComponentActivity componentActivity, int kind) {
        this.kind = kind;
        this.activity = componentActivity;
    }
    public final ComponentActivity activity;

    @Override
    public void onContextAvailable(Context context) {
        switch (this.kind) {
            case 0:
                Hilt_DeviceDetailActivity hilt_DeviceDetailActivity = (Hilt_DeviceDetailActivity) this.activity;
                // The flag is set before injecting, so repeated context callbacks do nothing, and
                // a failed injection is not retried.
                if (!hilt_DeviceDetailActivity.injected) {
                    hilt_DeviceDetailActivity.injected = true;
                    ((DeviceDetailActivityEntryPoint) hilt_DeviceDetailActivity.generatedComponent()).injectDeviceDetailActivity((DeviceDetailActivity) UnsafeCasts.unsafeCast(hilt_DeviceDetailActivity));
                    break;
                } else {
                    break;
                }
            case 1:
                Hilt_DevicePageActivity hilt_DevicePageActivity = (Hilt_DevicePageActivity) this.activity;
                if (!hilt_DevicePageActivity.injected) {
                    hilt_DevicePageActivity.injected = true;
                    ((DevicePageActivityEntryPoint) hilt_DevicePageActivity.generatedComponent()).injectDevicePageActivity((DevicePageActivity) UnsafeCasts.unsafeCast(hilt_DevicePageActivity));
                    break;
                } else {
                    break;
                }
            default:
                Hilt_MineActivity hilt_MineActivity = (Hilt_MineActivity) this.activity;
                if (!hilt_MineActivity.injected) {
                    hilt_MineActivity.injected = true;
                    ((MineActivityEntryPoint) hilt_MineActivity.generatedComponent()).injectMineActivity((MineActivity) UnsafeCasts.unsafeCast(hilt_MineActivity));
                    break;
                } else {
                    break;
                }
        }
    }
}
