/*
 * Supplies values and starts permission requests for the permissions popup, with caseIndex picking
 * the branch. Indices 0 to 2 return the fragment's permission-code array and its Wi-Fi and
 * Bluetooth system objects. The other indices check a permission group, launch a request through
 * permissionsLauncher when any permission is missing, and return Unit.
 */
package app.permission

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.melravel.reefcolor.ui.permission.PermissionsPop

class PermissionSupplier(private val owner: PermissionsPop, private val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            // Returns null when the fragment has no arguments or has no array under this key.
            0 -> owner.arguments?.getIntArray("KEY_PERMISSIONS")
            // When the fragment has no context, the null result is cast to a non-null type and
            // throws, so this branch needs an attached fragment.
            1 -> owner.context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            2 -> (owner.context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            3 -> {
                val fragment = owner
                val context = fragment.requireContext()
                val permissions = fragment.bluetoothPermissions
                // all returns true for an empty array, so an empty group never launches a request.
                val allGranted = permissions.all { permission ->
                    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                }
                // Settings open only when every Bluetooth permission is granted and the adapter
                // reports it is off; a null launcher silently skips either step.
                if (!allGranted) {
                    fragment.permissionsLauncher?.launch(permissions)
                } else if (!(fragment.bluetoothAdapter as BluetoothAdapter).isEnabled) {
                    fragment.settingsLauncher?.launch(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                }
                Unit
            }
            // Camera and location differ from Bluetooth only in which group is checked and in
            // having no follow-up settings step.
            4 -> {
                val fragment = owner
                val context = fragment.requireContext()
                val permissions = fragment.cameraPermissions
                val allGranted = permissions.all { permission ->
                    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                }
                if (!allGranted) {
                    fragment.permissionsLauncher?.launch(permissions)
                }
                Unit
            }
            5 -> {
                val fragment = owner
                val context = fragment.requireContext()
                val permissions = fragment.locationPermissions
                val allGranted = permissions.all { permission ->
                    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                }
                if (!allGranted) {
                    fragment.permissionsLauncher?.launch(permissions)
                }
                Unit
            }
            else -> {
                // Every index other than 0 to 5 lands here and requests the record-audio group.
                val fragment = owner
                val context = fragment.requireContext()
                val permissions = fragment.recordAudioPermissions
                val allGranted = permissions.all { permission ->
                    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                }
                if (!allGranted) {
                    fragment.permissionsLauncher?.launch(permissions)
                }
                Unit
            }
        }
    }
}
