// Stand-in for XXPermissions' BluetoothScanPermission (served on JitPack only, not here):
// android.permission.BLUETOOTH_SCAN, brought in by Android 12 (SDK 31).
package com.hjq.permissions.permission.dangerous;

import com.hjq.permissions.permission.common.StandardDangerousPermission;

public class BluetoothScanPermission extends StandardDangerousPermission {
    public BluetoothScanPermission() {
        super("android.permission.BLUETOOTH_SCAN", null, 31);
    }
}
