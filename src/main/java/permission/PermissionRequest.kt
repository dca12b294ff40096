package permission

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.hjq.permissions.permission.base.IPermission
import java.util.UUID

/**
 * Collects permissions with [add] and asks for them all in one system request; [request] reports
 * the granted ones to onGranted and, if any were refused, the refused ones to onDenied.
 */
class PermissionRequest(private val activity: FragmentActivity) {
    private val permissions = ArrayList<IPermission>()

    fun add(permission: IPermission): PermissionRequest {
        permissions.add(permission)
        return this
    }

    fun request(callback: PermissionCallback) {
        val names = permissions.map { it.permissionName }.toTypedArray()
        activity.activityResultRegistry.register(
            "permission_request_" + UUID.randomUUID(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            val granted = ArrayList(names.filter { result[it] == true })
            val denied = ArrayList(names.filter { result[it] != true })
            if (granted.isNotEmpty()) {
                callback.onGranted(granted, denied.isEmpty())
            }
            if (denied.isNotEmpty()) {
                // Refused for good when the system would no longer show a rationale.
                val doNotAskAgain = denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                callback.onDenied(denied, doNotAskAgain)
            }
        }.launch(names)
    }
}
