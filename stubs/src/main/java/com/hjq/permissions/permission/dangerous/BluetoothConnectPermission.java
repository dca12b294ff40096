// Stand-in for XXPermissions' BluetoothConnectPermission (served on JitPack only, not here):
// android.permission.BLUETOOTH_CONNECT, brought in by Android 12 (SDK 31).
package com.hjq.permissions.permission.dangerous;

import com.hjq.permissions.permission.common.StandardDangerousPermission;

public class BluetoothConnectPermission extends StandardDangerousPermission {
    public BluetoothConnectPermission() {
        super("android.permission.BLUETOOTH_CONNECT", null, 31);
    }
}
