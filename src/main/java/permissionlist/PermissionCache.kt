package permissionlist

import com.hjq.permissions.permission.base.IPermission

/** Permission objects by manifest name, made once and reused by later requests. */
object PermissionCache {
    val cache = HashMap<String, IPermission>()

    fun get(name: String): IPermission? = cache[name]
}
