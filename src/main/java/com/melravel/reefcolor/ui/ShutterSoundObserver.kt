/*
 * Refreshes Compose state each time the lifecycle owner resumes: two shutter sound preferences are
 * read from the MMKV store and a boolean and a string from the account manager, and each is
 * written into its MutableState so composables reading those states recompose. Other lifecycle
 * events are ignored.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import account.AccountManager
import app.camera2.CameraSettings
import app.device.MmkvHolder

/**
 * Lifecycle observer that reloads the shutter sound preferences from MMKV
 * and the repository state whenever the owner is resumed.
 */
class ShutterSoundObserver(
    cameraSettings: CameraSettings,
    val settingsRepo: AccountManager,
    val soundEnabledState: MutableState<Boolean>,
    val soundTypeState: MutableState<Int>,
    val repoFlagState: MutableState<Boolean>,
    val repoValueState: MutableState<String>,
) : LifecycleEventObserver {

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event): Unit {
        if (event == Lifecycle.Event.ON_RESUME) {
            val store = MmkvHolder.store
            // A missing key falls back to its default, so sound counts as enabled and the type as
            // 0 until saved.
            val isEnabled = store.getBoolean("shutter_sound_enabled", true)
            soundEnabledState.value = isEnabled
            val type = store.getInt("shutter_sound_type", 0)
            soundTypeState.value = type
            // Both account values are read again on every resume.
            val repoBool = settingsRepo.isLoggedIn()
            repoFlagState.value = repoBool
            val repoStr = settingsRepo.getDisplayName()
            repoValueState.value = repoStr
        }
        return Unit
    }
}
