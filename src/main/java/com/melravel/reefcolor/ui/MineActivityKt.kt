/*
 * Suspend helpers for the Mine screen that keep the location recording switch, stored under
 * "location_recording_enabled" in MMKV, in line with the granted location permissions, and that
 * reload login state when a refresh counter moves. None of them requests a permission. When
 * recording is on but no location permission is held, they turn the stored setting off through
 * CameraSettings.
 */
package com.melravel.reefcolor.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState
import account.AccountManager
import app.camera2.CameraSettings
import app.device.MmkvHolder
import app.logging.RenderRegistry

/**
 * Disables location recording when it is enabled but no location permission is granted
 */
internal suspend fun checkLocationPermission(
    activity: com.melravel.reefcolor.ui.MineActivity
) {
    val isEnabled = MmkvHolder.mmkvStore.getBoolean("location_recording_enabled", false)
    
    if (isEnabled) {
        // Fine or coarse permission is enough; recording is switched off only when both are
        // denied.
        val hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(
            activity, android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
        androidx.core.content.ContextCompat.checkSelfPermission(
            activity, android.Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        
        if (!hasPermission) {
            CameraSettings.setLocationRecordingEnabled(false)
            RenderRegistry.helper.log("Location permission not granted, disabling location recording switch in Compose")
        }
    }
}

/**
 * Refresh mine screen data when trigger changes
 */
internal suspend fun refreshMineScreen(
    refreshTrigger: Int,
    repository: AccountManager,
    DEFAULT_STATE: MutableState<Boolean?>,
    finalState: MutableState<String?>
) {
    // A trigger of 0 skips the reload; any positive value, as after the first increment, reads
    // login state and display name again.
    if (refreshTrigger > 0) {
        RenderRegistry.helper.log("MineScreen: Refreshing data due to trigger change")
        DEFAULT_STATE.value = repository.isLoggedIn()
        finalState.value = repository.getDisplayName()
    }
}

/**
 * Sync permission state when location recording is enabled
 */
internal suspend fun syncPermissionState(
    locationRecordingEnabled: Boolean,
    context: android.content.Context,
    hasLocationPermission: MutableState<Boolean?>
) {
    // Rechecks only while the screen state says permission is held; a null or false state is left
    // as it is.
    if (locationRecordingEnabled && hasLocationPermission.value == true) {
        // A context that is not a FragmentActivity skips the check without any change.
        val activity = context as? androidx.fragment.app.FragmentActivity
        if (activity != null) {
            val hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            androidx.core.content.ContextCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            if (!hasPermission) {
                // Updates both the screen state and the stored setting so the two agree.
                hasLocationPermission.value = false
                CameraSettings.setLocationRecordingEnabled(false)
            }
        }
    }
}

/**
 * Syncs the location recording switch with the stored setting; without location permission the
 * stored setting is turned off first.
 */
internal suspend fun mineScreenPermissionEffect(
    hasLocationPermission: Boolean,
    context: android.content.Context,
    cameraSettings: CameraSettings,
    onLocationRecordingChange: (Boolean) -> Unit
) {
    val enabled = MmkvHolder.mmkvStore.getBoolean("location_recording_enabled", false)
    // The callback always gets a value: false when the setting is stored on but permission is
    // missing, otherwise the stored value as is.
    if (enabled && !hasLocationPermission) {
        CameraSettings.setLocationRecordingEnabled(false)
        onLocationRecordingChange(false)
    } else {
        onLocationRecordingChange(enabled)
    }
}
