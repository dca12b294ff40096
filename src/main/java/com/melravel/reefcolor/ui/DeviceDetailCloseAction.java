/*
 * Zero-argument callback with behavior chosen by kind. Kinds 0 and 1 pass the negation of enabled
 * to a Function1 target. Any other kind, including the 2 set by the activity constructor, closes a
 * DeviceDetailActivity target. Before closing, it opens DevicePageActivity when enabled is true
 * and the activity was not opened from the device page.
 */
package com.melravel.reefcolor.ui;

import android.content.Intent;

import com.melravel.reefcolor.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DeviceDetailCloseAction implements Function0 {
        public final int kind;
        public final Object target;
        public final boolean enabled;

        public DeviceDetailCloseAction(boolean enabled, DeviceDetailActivity deviceDetailActivity) {
            this.kind = 2;
            this.enabled = enabled;
            this.target = deviceDetailActivity;
        }

        public DeviceDetailCloseAction(int kind, boolean enabled, Function1 callback) {
            this.kind = kind;
            this.target = callback;
            this.enabled = enabled;
        }

        public Object invoke() {
            int kind = this.kind;
            Object target = this.target;
            boolean enabled = this.enabled;
            switch (kind) {
                case 0:
                    ((Function1) target).invoke(!enabled);
                    break;
                case 1:
                    ((Function1) target).invoke(!enabled);
                    break;
                default:
                    // Reached by any kind other than 0 or 1, so the target must be a
                    // DeviceDetailActivity.
                    DeviceDetailActivity deviceDetailActivity = (DeviceDetailActivity) target;
                    // When enabled is false, no new page is opened and the activity only finishes.
                    if (!enabled) {
                        DeviceDetailActivity.Companion companion = DeviceDetailActivity.Companion;
                    } else if (!deviceDetailActivity.fromDevicePage) {
                        deviceDetailActivity.startActivity(new Intent(deviceDetailActivity, DevicePageActivity.class));
                        // Called right after startActivity so the new page slides in from the
                        // right while this one slides out to the left.
                        deviceDetailActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    // Runs on every path of this branch, so the detail page always closes.
                    deviceDetailActivity.finish();
                    break;
            }
            return Unit.INSTANCE;
        }
    }
