// Stand-in for XXPermissions' StandardDangerousPermission (served on JitPack only, not here): a
// dangerous permission by name, with the Android version (SDK int) that brought it in.
package com.hjq.permissions.permission.common;

import com.hjq.permissions.permission.base.IPermission;

public class StandardDangerousPermission implements IPermission {
    private final String name;
    public final int fromAndroidVersion;

    public StandardDangerousPermission(String name, Object groupType, int fromAndroidVersion) {
        this.name = name;
        this.fromAndroidVersion = fromAndroidVersion;
    }

    @Override
    public String getPermissionName() { return name; }
}
