package permissionlist

import com.hjq.permissions.permission.base.IPermission

/**
 * Permission objects by manifest name, so each is built once and reused.
 */
object PermissionCache {
    @JvmField
    val cache = HashMap<String, IPermission>()

    @JvmStatic
    fun get(name: String): IPermission? = cache[name]
}
