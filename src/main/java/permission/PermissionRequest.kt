package permission

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.hjq.permissions.permission.base.IPermission

/**
 * One runtime permission request: the permissions added are asked for together and the answer
 * goes to the [PermissionCallback], granted ones to onGranted and refused ones to onDenied.
 */
class PermissionRequest(private val activity: Activity) {
    private val permissions = ArrayList<IPermission>()

    fun add(permission: IPermission): PermissionRequest {
        permissions.add(permission)
        return this
    }

    fun request(callback: PermissionCallback) {
        val names = permissions.map { it.permissionName }.toTypedArray()
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "permission_request_" + System.nanoTime(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val granted = ArrayList(result.filterValues { it }.keys)
            val denied = ArrayList(result.filterValues { !it }.keys)
            if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
            if (denied.isNotEmpty()) {
                callback.onDenied(denied, denied.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
            }
        }
        launcher.launch(names)
    }
}
