// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): its logger,
// writing to Android's log under the tag "ZLogger".
package com.realsil.sdk.core.logger;

import android.util.Log;

public final class ZLogger {
    private static final String TAG = "ZLogger";

    private ZLogger() {
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(boolean enabled, String msg) {
        if (enabled) Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(boolean enabled, String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
