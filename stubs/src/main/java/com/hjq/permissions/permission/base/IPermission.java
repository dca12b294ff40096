// Stand-in for XXPermissions' IPermission (com.hjq XXPermissions is served on JitPack only, not
// here): one runtime permission, named as the manifest names it.
package com.hjq.permissions.permission.base;

public interface IPermission {
    String getPermissionName();
}
