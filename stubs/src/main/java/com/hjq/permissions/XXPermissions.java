// Stand-in for XXPermissions (com.hjq, served on JitPack only, not here): startPermissionActivity
// opens the system's settings page of this app, where the user grants what was denied for good.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import java.util.List;

public final class XXPermissions {
    private XXPermissions() {}

    public static void startPermissionActivity(Activity activity, List<?> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
