/*
 * Handles clicks on the device list screen: action 0 finishes the activity, and any other action
 * starts a manual Bluetooth search. The search runs through a SwitchCallback(11) that wraps
 * DeviceScanAction in mode 1. If both Bluetooth permissions are already granted, that callback is
 * invoked directly with true. Otherwise a tips popup is shown and a PermissionRequest is sent, and
 * a CameraRenderHolder receives the result together with the popup and the continuation.
 */
package com.melravel.reefcolor.ui

import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import app.callbacks.SwitchCallback
import com.hjq.permissions.permission.base.IPermission
import com.hjq.permissions.permission.dangerous.BluetoothConnectPermission
import com.hjq.permissions.permission.dangerous.BluetoothScanPermission
import app.render.CameraRenderHolder
import permission.PermissionRequest
import permissionlist.PermissionCache
import app.device.PermissionRequester

class DeviceListClickListener(private val fragment: DeviceListFragment,
                              private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                fragment.requireActivity().finish()
            }

            else -> {
                // Nothing happens while _coldStartActive is set.
                if (!fragment._coldStartActive) {
                    var next = DeviceScanAction(fragment, 1)
                    var cont = SwitchCallback(11, fragment, next)
                    val helper = PermissionRequester.instance
                    val context = fragment.requireContext()
                    // Both runtime permissions must be granted to skip the request; if either one
                    // is missing, both are requested.
                    if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
                    ) {
                        cont.invoke(true)
                    } else {
                        val pop = PermissionRequester.createTipsPop(1, fragment.requireContext())
                        pop.show()
                        val activity = fragment.requireActivity()
                        val callback = CameraRenderHolder(fragment, pop, 5, cont)
                        // Permission objects are reused from PermissionCache; a missing one is
                        // created and stored, so later clicks get the same instance.
                        val permissions: Array<IPermission> = arrayOf(
                            PermissionCache.get("android.permission.BLUETOOTH_SCAN")
                                ?: BluetoothScanPermission().also {
                                    PermissionCache.cache.put("android.permission.BLUETOOTH_SCAN", it)
                                },
                            PermissionCache.get("android.permission.BLUETOOTH_CONNECT")
                                ?: BluetoothConnectPermission().also {
                                    PermissionCache.cache.put("android.permission.BLUETOOTH_CONNECT", it)
                                }
                        )
                        val requester = PermissionRequest(activity)
                        for (permission in permissions) {
                            requester.add(permission)
                        }
                        requester.request(callback)
                    }
                }
            }
        }
    }
}
