/*
 * Routes many unrelated callbacks from the camera screen into one function object, where the fixed
 * caseId picks the branch and the argument is cast to the type that branch expects. The branches
 * cover photo and live-photo results, the recording timer, remote-key events, level and vibration
 * feedback, permission dialogs, device and filter picks, and the app-update response. Most
 * branches read and write fields on the shared MainActivity, such as focusKeyHeld, lockTimer,
 * lastHalfPressTime and the FN-key flags, so the order in which events arrive changes the outcome.
 * Some branches create further instances of this class (cases 3 and 14) as button actions for
 * dialogs they build.
 */
package com.melravel.reefcolor

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.os.VibrationEffect

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.melravel.reefcolor.camera.domain.FocusState
import com.melravel.reefcolor.domain.usecase.`FirmwareUpdateUseCase$checkOnColdStart$observer$1`
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.FirmwareInfo
import com.melravel.reefcolor.model.response.BaseResp
import com.melravel.reefcolor.ui.DeviceInfoModel
import com.melravel.reefcolor.ui.MainViewModel
import com.melravel.reefcolor.ui.RemoteKeyEventData
import com.melravel.reefcolor.ui.components.LightSettingsPopup

import app.callbacks2.DeviceItem
import app.camera3.CameraLensInfo
import app.capture.LivePhotoCaptureResult
import app.capture.SaveCaptureResult
import app.device.AppUtils
import app.device.DeviceRegistry
import app.device.MediaImageUtils
import app.device.MmkvHolder
import app.ui.callbacks.FilterInfo

import timber.log.Timber

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * caseId is fixed at construction and is the only thing that selects behaviour, so every call site
 * must pass a value of the type its case casts to, or invoke throws ClassCastException.
 */
class MainActivityCallback(
    val activity: MainActivity,
    val caseId: Int
) : (Any?) -> Unit {
    /**
     * Only cases 0, 1 and 2 move work into coroutines, and case 2 does so on the main dispatcher;
     * every other branch changes views and activity fields directly on the calling thread.
     */
    override fun invoke(value: Any?) {
        when (caseId) {
            // Saved-photo result. The thumbnail is cached on the IO dispatcher, but
            // resetCaptureState runs at once without waiting for that coroutine, so the capture
            // state is reset before the thumbnail exists.
            0 -> {
                val captureResult = value as SaveCaptureResult
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    val savedUri = captureResult.bitmap
                    // A null bitmap skips the thumbnail step. Inside the block, the xor maps
                    // isFinishing to 1 while the activity is alive, and takeIf drops 0. For
                    // example, isFinishing=false gives 0 xor 1 = 1, which is kept, so the
                    // thumbnail is saved only for an activity that is not finishing.
                    if (savedUri != null) {
                        ((if (activity.isFinishing) 1 else 0) xor 1).takeIf { it != 0 }
                            ?.let { activity.saveThumbnailToCacheAndLoadThumbnail(captureResult) }
                    }
                }
                activity.resetCaptureState()
            }
            // Matches case 0 except that it also clears hasRecentExposureAdjustment before the
            // reset; the log ties this case to captures taken without flash.
            1 -> {
                val captureResult = value as SaveCaptureResult
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    val savedUri = captureResult.bitmap
                    if (savedUri != null) {
                        ((if (activity.isFinishing) 1 else 0) xor 1).takeIf { it != 0 }
                            ?.let { activity.saveThumbnailToCacheAndLoadThumbnail(captureResult) }
                    }
                }
                if (activity.hasRecentExposureAdjustment) {
                    activity.hasRecentExposureAdjustment = false
                    Timber.d("Focus: Reset hasRecentExposureAdjustment = false after photo capture (no flash)")
                }
                activity.resetCaptureState()
            }
            2 -> {
                // recordingTime is treated as whole seconds. For example, 125 gives minutes 2 and
                // seconds 5, shown as "02:05". %02d only sets a minimum width, so 6000 seconds
                // shows as "100:00".
                val recordingTime = value as Long
                // The label is written on the main dispatcher, so the time may be delivered from
                // any thread.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    val minutes = recordingTime / 60
                    val seconds = recordingTime % 60
                    activity.binding.tvRecordingTime.text = String.format(
                        "%02d:%02d",
                        *arrayOf<Any>(
                            minutes,
                            seconds
                        )
                    )
                }
            }
            // Confirm action of the update dialog built in the else branch. It clears the
            // dialog-showing flag first, then opens this package's store listing in a new task. If
            // no app can handle that URI, a toast is shown and the flag stays cleared.
            3 -> {
                activity.appState.setAppUpdateDialogShowing(false)
                try {
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("market://details?id=${activity.packageName}")
                    ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                        .also { marketIntent -> activity.startActivity(marketIntent) }
                } catch (unused: ActivityNotFoundException) {
                    AppUtils.showInfoToastRes(R.string.main_update_unavailable)
                }
            }
            4 -> {
                // Live photo finished. When a thumbnail is present, it is written as a JPEG at
                // quality 90 to a fixed file under cacheDir/thumbnails, replacing any earlier one.
                // All of this runs on the calling thread, unlike the photo cases.
                val captureResult = value as LivePhotoCaptureResult
                captureResult.thumbnail?.let { thumbnail ->
                    try {
                        // mkdirs runs only when the folder is missing, and its result is not
                        // checked. If it fails, FileOutputStream throws and the catch below logs
                        // the error.
                        val cacheDir = File(activity.cacheDir, "thumbnails").apply {
                            if (!exists()) {
                                mkdirs()
                            }
                        }
                        val outputFile = File(cacheDir, "last_photo_thumbnail.jpg")
                        // use closes the stream even if compress throws.
                        FileOutputStream(outputFile).use { outputStream ->
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                        }
                    } catch (exception: Exception) {
                        Timber.e(exception, "Failed to save thumbnail to cache")
                    }
                    // This sits outside the try, so the on-screen thumbnail updates even when
                    // caching the file failed.
                    activity.updateThumbnail(thumbnail, true)
                }
                Timber.d("Live Photo saved")
                activity.resetCaptureState()
                // Both live-photo flags are cleared after resetCaptureState whether or not a
                // thumbnail came back.
                activity.isLivePhotoCapturing = false
                activity.setLivePhotoProcessing(false)
                Timber.d("Live Photo saved output=${captureResult.outputType} uri=${captureResult.motionPhotoUri}")
            }
            5 -> {
                // Failure path with the same three resets as case 4, plus a toast, so the capture
                // flags end the same way after success or failure.
                val exception = value as Exception
                Timber.w(exception, "Live Photo capture failed")
                AppUtils.showInfoToastRes(R.string.main_photo_capture_failed)
                activity.resetCaptureState()
                activity.isLivePhotoCapturing = false
                activity.setLivePhotoProcessing(false)
            }
            6 -> {
                (value as RemoteKeyEventData?)?.let { eventData ->
                    val keyEvent = eventData.event
                    keyEvent.name
                    Timber.d("Handling remote key event: $keyEvent")
                    // A focus-up that ends a held focus key is let through even during live-photo
                    // capture, so focusKeyHeld can be cleared. Any other event during capture ends
                    // the capture and is not handled further.
                    val isFocusUpWhileHeld =
                        keyEvent == MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_UP && activity.focusKeyHeld
                    if (activity.isLivePhotoCapturing && !isFocusUpWhileHeld) {
                        activity.finishLivePhotoCapture()
                    } else {
                        // focusKeyHeld is updated only on this path, so a focus-down that arrives
                        // during live-photo capture ends the capture without marking the key as
                        // held.
                        if (keyEvent == MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_DOWN) {
                            activity.focusKeyHeld = true
                        }
                        if (keyEvent == MainViewModel.RemoteKeyEvent.CAMERA_FOCUS_UP) {
                            activity.focusKeyHeld = false
                        }
                        val device = eventData.device
                        val handler = activity.handler
                        val level = eventData.level
                        // Remote key events are dispatched by their ordinal
                        when (keyEvent.ordinal) {
                            // Remote shutter. The wall-clock timestamp lets ordinal 17 ignore a
                            // focus-up that arrives within minFocusUpDelayMs. The device is stored
                            // in captureDevice and takePhotoDevice before the click, so the
                            // capture path can see which remote fired it.
                            0 -> {
                                activity.takePhotoTimestamp = System.currentTimeMillis()
                                Timber.d("Remote TAKE_PHOTO event received, timestamp: ${activity.takePhotoTimestamp}")
                                activity.isPhotoTriggered = false
                                activity.prepareForCapture()
                                activity.captureDevice = device
                                activity.takePhotoDevice = device
                                // VIDEO mode presses the record button and every other mode
                                // presses the photo button, so the remote takes the same path as a
                                // tap on screen.
                                when (activity.captureMode) {
                                    MainActivity.CaptureMode.VIDEO -> {
                                        val binding = activity.binding
                                        binding.ivRecordVideo.performClick()
                                    }
                                    else -> {
                                        val binding = activity.binding
                                        binding.ivTakePic.performClick()
                                    }
                                }
                            }
                            1 -> Timber.d("Remote shutter press")
                            2 -> Timber.d("Remote shutter release")
                            3 -> {
                                // Default wake-up function is 0 for the two named models and 2 for
                                // every other device. It is used only when no value is stored
                                // under wakeup_key_function_ with the device address.
                                val defaultMode = if (device.name == "MELRAVEL_FS01" || device.name == "MELRAVEL_FS02") 0 else 2
                                // Only turns the mode number into its string form for the
                                // analytics event.
                                val functionKeyOf: (Int) -> String = { mode -> mode.toString() }
                                Timber.d("handleDeviceEvent wake_up_key device = ${device.name} (${device.address})")
                                val functionMode = MmkvHolder.mmkvStore.getInt("wakeup_key_function_${device.address}", defaultMode)
                                activity.analytics.trackButtonDown(device, "wake_up_key", functionKeyOf(functionMode))
                                Timber.d("handleWakeupKeyEvent functionMode = $functionMode")
                                activity.handleDeviceKey(functionMode, Constant.DeviceKeyType.WAKEUP_KEY, null)
                            }
                            7 -> {
                                // Fixed zoom-in step of 0.1 with the flag set to true, applied
                                // even when isFocusAllowed would reject the device; ordinal 9
                                // below adds that check.
                                val zoomApi = activity.cameraApi
                                // Remote zoom is skipped while the camera is switching.
                                if (zoomApi == null || !zoomApi.switchInProgress) {
                                    activity.cameraDomainFacade.zoomFeature.zoomIn(0.1f, true)
                                }
                            }
                            // The step depends on the current ratio, read from the flow at event
                            // time. For example, 0.6 gives 0.05 and 2.0 gives 0.1. It also needs
                            // isFocusAllowed(device) and no lens switch in progress.
                            9 -> {
                                val zoomApi = activity.cameraApi
                                val shouldZoom = zoomApi == null || !zoomApi.switchInProgress
                                if (shouldZoom && activity.isFocusAllowed(device)) {
                                    val currentZoom = activity.cameraDomainFacade.zoomFeature.zoomRatioFlow.value
                                    val targetZoom = if (currentZoom < 1.0f) 0.05f else 0.1f
                                    activity.cameraDomainFacade.zoomFeature.zoomIn(targetZoom, false)
                                }
                            }
                            // Zoom-out counterpart of ordinal 7, with the same fixed step and the
                            // same lens-switch guard.
                            10 -> {
                                val zoomApi = activity.cameraApi
                                if (zoomApi == null || !zoomApi.switchInProgress) {
                                    activity.cameraDomainFacade.zoomFeature.zoomOut(0.1f, true)
                                }
                            }
                            // Zoom-out counterpart of ordinal 9, with the same step rule below
                            // ratio 1.0 and the same device check.
                            12 -> {
                                val zoomApi = activity.cameraApi
                                val shouldZoom = zoomApi == null || !zoomApi.switchInProgress
                                if (shouldZoom && activity.isFocusAllowed(device)) {
                                    val currentZoom = activity.cameraDomainFacade.zoomFeature.zoomRatioFlow.value
                                    val targetZoom = if (currentZoom < 1.0f) 0.05f else 0.1f
                                    activity.cameraDomainFacade.zoomFeature.zoomOut(targetZoom, false)
                                }
                            }
                            // Pause works only during a video recording; at any other time the
                            // event is dropped.
                            13 -> {
                                if (activity.captureMode == MainActivity.CaptureMode.VIDEO && activity.isRecording) {
                                    activity.binding.ivVideoPause.performClick()
                                }
                            }
                            // FN key. During a video recording it takes a screenshot. Otherwise it
                            // reads the stored fn_key_function for this address, which defaults to
                            // 1.
                            14 -> {
                                if (activity.isRecording && activity.captureMode == MainActivity.CaptureMode.VIDEO) {
                                    activity.binding.ivVideoScreenshot.performClick()
                                } else {
                                    val mmkvStore = MmkvHolder.mmkvStore
                                    val functionMode = mmkvStore.getInt("fn_key_function_${device.address}", 1)
                                    // This branch is reached while recording only outside VIDEO
                                    // mode. There, modes 0, 4, 5 and 6 may go on and all others
                                    // are logged and dropped. For example, mode 3 is dropped and
                                    // mode 5 goes on.
                                    if (activity.isRecording && functionMode != 0 && functionMode != 4 && functionMode != 5 && functionMode != 6) {
                                        Timber.d("Recording in progress, FN key only allows manual parameter adjustment modes")
                                    } else {
                                        // Analytics label for the stored mode. Mode 1 and any
                                        // unknown value both map to filter_switch.
                                        val functionKey = when (functionMode) {
                                            0 -> "exposure_adjust"
                                            2 -> "filter_intensity"
                                            3 -> "switch_shooting_mode"
                                            4 -> "adjust_iso"
                                            5 -> "adjust_shutter_speed"
                                            6 -> "zoom"
                                            else -> "filter_switch"
                                        }
                                        activity.analytics.trackButtonDown(device, "fn_key", functionKey)
                                        val fnKeyDevice = DeviceIdentity.fromNameAddress(device.name, "unknow")
                                        // dialFunction is reloaded from storage on every FN press.
                                        // The default is 6 when DeviceRegistry.isSurgeGrip matches
                                        // the identity built from the name, otherwise 0.
                                        activity.dialFunction = mmkvStore.getInt(
                                            "dial_function_${device.address}",
                                            if (DeviceRegistry.isSurgeGrip(fnKeyDevice)) 6 else 0
                                        )
                                        // Toggle keyed by address. A press from the device already
                                        // targeted turns FN off and returns the stored dial
                                        // function. Any other press turns FN on for this device
                                        // and returns the FN mode. For example, press A turns it
                                        // on for A, press B moves the target to B, and press B
                                        // again turns it off.
                                        val effectiveFunctionMode: Int? = if (activity.isFnKeyActive && activity.fnKeyTargetAddress == device.address) {
                                            activity.isFnKeyActive = false
                                            activity.fnKeyTargetAddress = null
                                            val originalFunction = activity.dialFunction
                                            activity.dialFunction = null
                                            Timber.d("FN key deactivated, dial function restored")
                                            originalFunction
                                        } else {
                                            activity.isFnKeyActive = true
                                            activity.fnKeyTargetAddress = device.address
                                            Timber.d("FN key activated, dial function switched to FN mode: $functionMode (original: ${activity.dialFunction})")
                                            functionMode
                                        }
                                        // The tooltip names the effective mode. A null or unknown
                                        // value falls back to the filter-switch name.
                                        val functionName = when (effectiveFunctionMode) {
                                            0 -> activity.getString(R.string.function_exposure_adjust)
                                            1 -> activity.getString(R.string.function_filter_switch)
                                            2 -> activity.getString(R.string.function_filter_intensity)
                                            3 -> activity.getString(R.string.function_switch_shooting_mode)
                                            4 -> activity.getString(R.string.function_adjust_iso)
                                            5 -> activity.getString(R.string.function_adjust_shutter_speed)
                                            6 -> activity.getString(R.string.function_zoom)
                                            else -> activity.getString(R.string.function_filter_switch)
                                        }
                                        // Confirms the switch in the tooltip bubble for 2000 ms.
                                        activity.binding.tooltipBubble.show(
                                            activity.getString(R.string.function_switched, functionName),
                                            R.drawable.ic_success_white,
                                            2_000L
                                        )
                                    }
                                }
                            }
                            15 -> Timber.d("Remote camera focus")
                            // Focus-down clears skipFocusUpAfterLock and replaces any pending lock
                            // timer with a new AutoHideRunnable (case 8) due in 500 ms. Repeated
                            // downs therefore restart the delay, and a focus-up within 500 ms can
                            // cancel it in ordinal 17.
                            16 -> {
                                activity.skipFocusUpAfterLock = false
                                activity.lockTimer?.let { handler.removeCallbacks(it) }
                                activity.lockTimer = AutoHideRunnable(activity, 8).also {
                                    handler.postDelayed(it, 500L)
                                }
                                Timber.d("Executing Focus down")
                            }
                            17 -> {
                                // The pending timer is cancelled only when focus is not already
                                // locked. Once locked, lockTimer is left untouched.
                                if (activity.focusState != FocusState.AF_AE_LOCKED) {
                                    activity.lockTimer?.let { runnable ->
                                        handler.removeCallbacks(runnable)
                                        activity.lockTimer = null
                                        Timber.d("Remote Focus Up: Cancelled 500ms lock timer")
                                    }
                                }
                                // The focus-up is ignored when skipFocusUpAfterLock is set or too
                                // little time has passed since TAKE_PHOTO. For example, with the
                                // photo at 10000, now 10150 and a minimum of 300, the 150 ms gap
                                // is ignored. The ignore branch clears the skip flag, so it
                                // swallows only one focus-up.
                                val timeSincePhoto = System.currentTimeMillis() - activity.takePhotoTimestamp
                                val skipFocusUp = activity.skipFocusUpAfterLock
                                if (!skipFocusUp && timeSincePhoto >= activity.minFocusUpDelayMs) {
                                    // Every open panel is closed in one half-press. If any was
                                    // closed, the press does nothing else: no popup dismissal and
                                    // no autofocus.
                                    var panelClosed = false
                                    if (activity.isFilterPanelOpen) {
                                        activity.closeFilterPopup()
                                        panelClosed = true
                                        Timber.d("Closed filter panel")
                                    }
                                    activity.filterIntensityPopup?.let { popup ->
                                        if (popup.isShow()) {
                                            activity.closeFilterIntensityPopup()
                                            panelClosed = true
                                            Timber.d("Closed filter intensity popup")
                                        }
                                    }
                                    if (activity.isSettingsPanelOpen) {
                                        activity.closeSettingsPanel()
                                        panelClosed = true
                                        Timber.d("Closed settings panel")
                                    }
                                    if (activity.isModeSectorPopupOpen) {
                                        activity.hideModeSectorPopup()
                                        panelClosed = true
                                        Timber.d("Closed mode sector popup")
                                    }
                                    activity.parameterPanel?.let { overlay ->
                                        if (overlay.isInParameterMode) {
                                            overlay.closeParameterPanel()
                                            Timber.d("MainActivity - restored parameter list view")
                                            Timber.d("Returned camera settings panel to list mode")
                                            panelClosed = true
                                        }
                                    }
                                    if (panelClosed) {
                                        Timber.d("Panels were open, closed them on half-press")
                                    } else {
                                        // The flashlight popup is checked only when no panel was
                                        // closed, and dismissing it also uses up the press.
                                        val flashlightPopup = activity.flashlightPopup
                                        if (flashlightPopup != null && flashlightPopup.isShow()) {
                                            activity.flashlightPopup?.dismiss()
                                            Timber.d("Flashlight popup dismissed on half-press")
                                        } else {
                                            // Uses uptime, not the wall clock that
                                            // takePhotoTimestamp uses. A lastHalfPressTime of 0
                                            // means there was no earlier press. For example, with
                                            // a 400 ms threshold, last=5000 and now=5300 counts as
                                            // a double press.
                                            val currentTimeMillis = SystemClock.uptimeMillis()
                                            val isDoublePress = activity.lastHalfPressTime != 0L &&
                                                currentTimeMillis - activity.lastHalfPressTime <= (activity.doublePressThreshold.value as Number).toLong()
                                            // When the flag is set, the press only clears it.
                                            // lastHalfPressTime is not updated, so this press
                                            // cannot start a double press.
                                            if (activity.skipFocusUiAfterExposure) {
                                                activity.skipFocusUiAfterExposure = false
                                                Timber.d("Remote Focus Down: Skipping focus UI display due to recent exposure adjustment, flag reset")
                                            } else {
                                                activity.lastHalfPressTime = currentTimeMillis
                                                val hasFocusPoint = activity.hasFocusPoint()
                                                // A double press always clears focusX and focusY,
                                                // but the bubble reset and resetFocusToCenter run
                                                // only when a focus point existed before.
                                                if (isDoublePress) {
                                                    Timber.d("Remote Focus Down: Double half-press detected, resetting focus point to center")
                                                    activity.focusX = null
                                                    activity.focusY = null
                                                    if (hasFocusPoint) {
                                                        val binding = activity.binding
                                                        val bubble = binding.tooltipBubble
                                                        bubble.resetState()
                                                        bubble.persistentText?.let { text ->
                                                            bubble.showPersistent(text, bubble.persistentIcon)
                                                        }
                                                        activity.resetFocusToCenter()
                                                    }
                                                }
                                                if (activity.isManualFocus) {
                                                    Timber.d("Remote Focus Down: Resetting all parameters from manual focus mode")
                                                    activity.resetManualParameters()
                                                }
                                                // The state is set to triggering and the lock is
                                                // released before autofocus starts, so the lock
                                                // check in ordinal 17 sees an unlocked state during
                                                // the run.
                                                activity.focusState = FocusState.AF_AE_TRIGGERING
                                                activity.setFocusLock(false)
                                                activity.startAutoFocus()
                                            }
                                            Timber.d("Executing CAMERA_FOCUS_UP")
                                        }
                                    }
                                } else {
                                    Timber.d("Focus Ignoring CAMERA_FOCUS_UP (${timeSincePhoto} ms after TAKE_PHOTO) or skipFocusUpAfterLock = ${skipFocusUp}")
                                    activity.skipFocusUpAfterLock = false
                                }
                            }
                            18 -> {
                                // level is cut to a byte and used as a FocusState ordinal. An
                                // index out of range gives null and the event is dropped. Ordinal
                                // 2 shows the lock icon and every other state shows the normal
                                // one.
                                level?.let { focusStateValue ->
                                    FocusState.values().getOrNull(focusStateValue.toByte().toInt())?.let { focusState ->
                                        Timber.d("Remote Focus State Changed: ${activity.focusState} -> $focusState")
                                        activity.focusState = focusState
                                        when (focusState.ordinal) {
                                            2 -> {
                                                activity.binding.focusCircle.setImageResource(
                                                    R.drawable.ic_focus_lock
                                                )
                                                Timber.d("Focus icon changed to locked state")
                                            }
                                            else -> {
                                                activity.binding.focusCircle.setImageResource(
                                                    R.drawable.ic_focus
                                                )
                                                Timber.d("Focus icon restored to normal state")
                                            }
                                        }
                                    }
                                }
                            }
                            // Ordinals 19 and 20 differ only in the boolean passed to
                            // handleRemoteSwitch.
                            19 -> activity.handleRemoteSwitch(device, false)
                            20 -> activity.handleRemoteSwitch(device, true)
                            21 -> Timber.d("Remote open camera - already in camera app")
                            22 -> Timber.d("Remote screen on and open camera - already in camera app")
                            23 -> {
                                // Sends the user to the home screen in a new task; the camera
                                // activity is not finished here.
                                val homeIntent = Intent("android.intent.action.MAIN").apply {
                                    addCategory("android.intent.category.HOME")
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                activity.startActivity(homeIntent)
                            }
                            24 -> Timber.d("Remote lock screen request")
                            // Supplement-light events are only logged, with their level.
                            25, 26, 27 -> {
                                Timber.d("Remote supplement light control: $keyEvent, level: $level")
                            }
                            28, 29, 30 -> {
                                // Only ordinal 30 logs its level; 28 and 29 do nothing.
                                if (keyEvent.ordinal == 30) {
                                    Timber.d("Remote flash light level: $level")
                                }
                            }
                            else -> Timber.d("Remote key: $keyEvent not handle")
                        }
                    }
                }
            }
            // The value is ignored; cases 7 and 8 both only refresh the camera state.
            7 -> {
                activity.refreshCameraState()
            }
            8 -> {
                activity.refreshCameraState()
            }
            9 -> {
                // Passes the chosen lens to the zoom feature with no second argument.
                val lensInfo = value as CameraLensInfo
                activity.cameraDomainFacade.zoomFeature.switchToLens(lensInfo, null)
            }
            10 -> {
                val roll = value as Float
                val levelIndicator = activity.binding.levelIndicator
                levelIndicator.roll = roll
                // Within 2 degrees either way counts as level, and the bound is strict. For
                // example, -1.5 is level and 2.0 is not.
                val isLevel = Math.abs(roll) < 2.0f
                // The listener fires only when the new level state differs from
                // highlighted, not on every update.
                if (isLevel && !levelIndicator.highlighted) {
                    levelIndicator.onLevelChangedListener?.invoke(true)
                } else if (!isLevel && levelIndicator.highlighted) {
                    levelIndicator.onLevelChangedListener?.invoke(false)
                }
                // previousHighlighted keeps the old state, and highlighted is written only after
                // the listener check, so that check compares against the state before this update.
                levelIndicator.previousHighlighted = levelIndicator.highlighted
                levelIndicator.highlighted = isLevel
                levelIndicator.updateVisibility()
                levelIndicator.invalidate()
            }
            11 -> {
                // Permission result. A denial is only logged, and nothing else happens.
                if (value as Boolean) {
                    activity.onAlbumPermissionGranted()
                } else {
                    Timber.d("Album permissions denied")
                }
            }
            12 -> {
                // At most one click per adjustment: vibrated is set after the first click and
                // cleared when adjusting stops. With no recordingCallback the cast gives null,
                // which is not true, so the click still fires. While recording, vibrated is left
                // as it is.
                val isAdjusting = value as Boolean
                val useCase = activity.cameraDomainFacade.levelIndicator
                if (isAdjusting) {
                    val isRecording = useCase.recordingCallback?.invoke() as Boolean?
                    if (isRecording == true) {
                        Timber.tag("LevelIndicatorUseCase")
                        Timber.d("Video recording in progress, vibration disabled")
                    } else if (!useCase.vibrated) {
                        try {
                            // VibrationEffect.createPredefined needs API 29 or later. Any
                            // exception is logged, and vibrated is still set below, so a failed
                            // click is not retried until adjusting stops.
                            useCase.vibrator?.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
                        } catch (exception: Exception) {
                            Timber.tag("LevelIndicatorUseCase")
                            Timber.e(exception, "Failed to vibrate")
                        }
                        useCase.vibrated = true
                    }
                } else {
                    useCase.vibrated = false
                }
            }
            13 -> {
                (value as DeviceProfile).apply {
                    name = activity.getString(R.string.main_permission_camera_required)
                    address = activity.getString(R.string.main_permission_camera_settings)
                    label = activity.getString(R.string.main_cancel)
                    tag = activity.getString(R.string.main_confirm)
                    // Confirm opens the app settings through case 14, and cancel only
                    // dismisses the dialog.
                    primaryKey = MainActivityCallback(activity, 14)
                    secondaryKey = { (it as BasePopupView).dismiss() }
                }
            }
            14 -> {
                // Opens this app's details screen in settings, falls back to general settings, and
                // then always closes the popup passed in.
                val popup = value as BasePopupView
                try {
                    Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", activity.packageName, null)
                    )
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                        .also { intent -> activity.startActivity(intent) }
                } catch (unused: ActivityNotFoundException) {
                    // Without an app settings screen, the general settings open instead. The
                    // popup is dismissed in either case.
                    Intent("android.settings.SETTINGS")
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                        .also { intent -> activity.startActivity(intent) }
                }
                popup.dismiss()
            }
            15 -> {
                // Device picked from a list. For a flashlight, a non-blank address becomes
                // lastDeviceId, other popups close, and the light settings popup opens, whose
                // callback runs MainActionLambda case 8. An aura light is connected instead. Any
                // other device type does nothing.
                val deviceItem = value as DeviceItem
                val identity = DeviceIdentity.fromNameAddress(deviceItem.name, deviceItem.address)
                if (DeviceRegistry.isFlashlight(identity)) {
                    val lightDeviceRegistry = activity.lightDeviceRegistry
                    val address = deviceItem.address
                    if (address != null && !address.isBlank()) {
                        lightDeviceRegistry.lastDeviceId = address
                    }
                    activity.dismissPopups()
                    activity.showPopup(LightSettingsPopup(activity, deviceItem.address.orEmpty()) { MainActionLambda(activity, 8)() })
                } else if (DeviceRegistry.isAuraLight(identity)) {
                    activity.connectDevice(deviceItem.address, true)
                }
            }
            16 -> {
                // Applies the filter by name, then refreshes the filter UI so it shows the new
                // choice.
                val filterInfo = value as FilterInfo
                Timber.d("Filter selected: ${filterInfo.name}, applying filter")
                activity.applyFilter(filterInfo.name)
                activity.refreshFilterUi()
            }
            17 -> {
                val filterName = value as String
                // An empty name closes the intensity popup instead of applying anything.
                if (filterName.isNotEmpty()) {
                    activity.applyFilterIntensity(filterName)
                } else {
                    activity.closeFilterIntensityPopup()
                }
            }
            else -> {
                // Any caseId outside 0..17 lands here and treats the value as an update response.
                // Missing data or a missing flag counts as false, so no dialog is shown.
                val response = value as BaseResp<*>
                Timber.d("appVersion observer triggered: isForce=${(response.data as FirmwareInfo?)?.is_force}, isSuggest=${(response.data as FirmwareInfo?)?.is_suggest}")
                val isForce = (response.data as FirmwareInfo?)?.is_force ?: false
                val isSuggest = (response.data as FirmwareInfo?)?.is_suggest ?: false
                if (isSuggest || isForce) {
                    val updateTitle = (response.data as FirmwareInfo?)?.title
                    val updateDescribe = (response.data as FirmwareInfo?)?.describe
                    activity.appState.setAppUpdateDialogShowing(true)
                    val updatePop = AlertPop(activity) {
                        name = activity.getString(R.string.main_get_new_version, updateTitle)
                        address = updateDescribe ?: ""
                        tag = activity.getString(R.string.main_immediate_update)
                        if (!isForce) {
                            label = activity.getString(R.string.main_cancel)
                        }
                        // Confirm goes to case 3. A cancel button exists only for a suggested
                        // update, so a forced update offers confirm alone.
                        primaryKey = MainActivityCallback(activity, 3)
                    }
                    // The default settings allow dismissal by back press and outside touch; the
                    // block below turns both off for a forced update.
                    val popupInfo = PopupInfo()
                    popupInfo.isDismissOnBackPressed = true
                    popupInfo.isDismissOnTouchOutside = true
                    popupInfo.autoDismiss = true
                    popupInfo.atView = null
                    popupInfo.hasShadowBg = true
                    popupInfo.isAnimationEnabled = true
                    popupInfo.enableDrag = true
                    popupInfo.hasBlurBg = false
                    popupInfo.hasNavigationBar = false
                    // A forced update cannot be dismissed
                    if (isForce) {
                        popupInfo.isDismissOnTouchOutside = false
                        popupInfo.isDismissOnBackPressed = false
                    }
                    // DismissTask case 1 is set as the popup callback before show, so it applies
                    // to this dialog.
                    popupInfo.xPopupCallback = DismissTask(activity, 1)
                    updatePop.popupInfo = popupInfo
                    updatePop.show()
                } else {
                    Timber.d("No app update needed")
                }
                // The firmware cold-start check runs only when no forced update is pending and
                // both Bluetooth permissions are granted. It is skipped when the use case is null
                // or already done, and the environment check marks it done without running.
                if (!isForce) {
                    Timber.d("Calling checkFirmwareUpdateOnColdStart")
                    Timber.d("checkFirmwareUpdateOnColdStart called")
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.d("Calling firmwareUpdateUseCase.checkOnColdStart()")
                        val useCase = activity.firmwareUpdateUseCase
                        if (useCase != null) {
                            Timber.d("checkOnColdStart called, coldStartCheckCompleted=${useCase.coldStartCheckCompleted}")
                            if (useCase.coldStartCheckCompleted) {
                                Timber.d("Cold start check already completed, skipping")
                            } else if (MediaImageUtils.isZytcnEnvironment()) {
                                Timber.d("ZYT environment, skip cold start check")
                                useCase.coldStartCheckCompleted = true
                            } else {
                                Timber.d("Cold start check: getting connected devices")
                                val owner = useCase.activity
                                // DeviceInfoModel is looked up on the use case's activity. The
                                // observer is attached with observeForever before
                                // updateConnectList, so the status change that call triggers is
                                // observed.
                                val model = ViewModelProvider(owner).get(DeviceInfoModel::class.java)
                                Timber.d("Setting up observer for bluetoothConnectionStatus")
                                val observer = `FirmwareUpdateUseCase$checkOnColdStart$observer$1`(useCase, model)
                                model.bluetoothConnectionStatus.observeForever(observer)
                                Timber.d("Calling updateConnectList to trigger device list update")
                                model.updateConnectList(owner)
                            }
                        }
                    } else {
                        Timber.d("Bluetooth permissions not granted, skipping firmware update check on cold start")
                    }
                } else {
                    Timber.d("Force update is required, skipping firmware check")
                }
            }
        }
    }
}
