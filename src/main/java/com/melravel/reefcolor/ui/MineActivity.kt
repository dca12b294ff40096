package com.melravel.reefcolor.ui

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import account.AccountManager
import app.camera2.CameraSettings
import app.device.MmkvHolder
import app.logging.RenderRegistry
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MineActivity : Hilt_MineActivity() {

    @Inject
    lateinit var accountManager: AccountManager

    /**
     * Registered as a property initializer so it exists before the activity starts. The language
     * list answers here: ActivityNavCallback asks to restart in the chosen language.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ActivityNavCallback(this)
    )

    // Incremented on every profile update so the Compose screen reloads its data
    val refreshTrigger = mutableStateOf(0)

    override fun onAfterSetup() {
        RenderRegistry.helper.log("MineActivity: onUserProfileUpdated triggered from base, incrementing trigger")
        // MineScreen receives this value, so each increment recomposes it with a new trigger and
        // makes it reload.
        refreshTrigger.value++
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContent {
            MaterialTheme {
                MineActivityScreen(
                    this,
                    accountManager,
                    refreshTrigger.value,
                    DeviceActionFunction(this, 3) as () -> Unit,
                    MineActionHandler(this, 1) as (SettingItem) -> Unit
                )
            }
        }
    }

    /**
     * Check if location permission is granted (only check, don't request)
     */
    override fun onResume() {
        super.onResume()
        // Either fine or coarse location counts as granted. If both were revoked while away, the
        // stored switch is turned off so it never stays on without permission.
        CameraSettings.lock.getInstance()
        
        // Recheck location permission when returning
        if (MmkvHolder.mmkvStore.getBoolean("location_recording_enabled", false)) {
            val hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            androidx.core.content.ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            
            if (!hasPermission) {
                CameraSettings.setLocationRecordingEnabled(false)
                RenderRegistry.helper.log("Location permission not granted, disabling location recording switch")
            }
        }
    }
}
