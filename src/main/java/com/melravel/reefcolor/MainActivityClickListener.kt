/*
 * Turns clicks on MainActivity's controls into activity and camera calls, with one listener object
 * per control and an integer action id fixed at construction. Each click runs the branch for that
 * id. Most branches read or change state kept on the activity, such as the busy, switching,
 * settings and filter flags and the capture and flash modes, and then refresh its icons. Grid,
 * timer, flash, video quality and frame rate values are written to the MMKV store, and the next
 * click cycles from the stored or camera-settings value. Follow-up work goes to MainActivityTask,
 * MainActivityAction, MainActivityDispatcher and DismissTask objects, which are also chosen by
 * integer id.
 */
package com.melravel.reefcolor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import com.melravel.reefcolor.camera.CameraApi.FlashMode
import com.melravel.reefcolor.ui.DevicePageActivity
import com.melravel.reefcolor.ui.MineActivity
import com.melravel.reefcolor.ui.WatermarkSettingsActivity
import com.melravel.reefcolor.ui.filter.FilterSelectionPopup
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import app.logging.RenderRegistry
import com.lxj.xpopup.core.PopupInfo as PopupOptions
import app.device.MmkvHolder as MmkvStore
import util.Permissions

/**
 * action is read only in onClick, where ids 0 to 28 each have a branch; every other value,
 * negatives included, falls through to the frame-rate toggle.
 */
class MainActivityClickListener (
    val activity: MainActivity,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The action id tells which MainActivity control was clicked
        when (action) {
            // Flips the level indicator through the use case, then reads isEnabled back instead of
            // assuming the flip took effect, so the view, the icon and the settings icon follow
            // the use case's actual state.
            0 -> { // Level toggle
                val facade = activity.cameraDomainFacade
                val levelIndicatorUseCase = facade.levelIndicator
                val isEnabled = levelIndicatorUseCase.isEnabled
                if (isEnabled) {
                    levelIndicatorUseCase.disable()
                } else {
                    if (isEnabled) {
                        RenderRegistry.logger.setTag("LevelIndicatorUseCase")
                        RenderRegistry.logger.info("Level indicator already enabled")
                    } else {
                        levelIndicatorUseCase.enable()
                    }
                }
                val newEnabled = levelIndicatorUseCase.isEnabled
                activity.binding.levelIndicator.isEnabled = newEnabled
                val iconRes = if (newEnabled) R.drawable.level_on else R.drawable.level_off
                activity.binding.ivLevel.setImageResource(iconRes)
                activity.updateSettingIcon()
            }
            // Ids 1 to 5 store mode index 0 to 4, select that mode and close the settings panel;
            // ids 17 to 21 below select the same modes without calling setModeIndex.
            1 -> { activity.setModeIndex(0); activity.selectMode(0, true); activity.closeSettingsPanel() }
            2 -> { activity.setModeIndex(1); activity.selectMode(1, true); activity.closeSettingsPanel() }
            3 -> { activity.setModeIndex(2); activity.selectMode(2, true); activity.closeSettingsPanel() }
            4 -> { activity.setModeIndex(3); activity.selectMode(3, true); activity.closeSettingsPanel() }
            5 -> { activity.setModeIndex(4); activity.selectMode(4, true); activity.closeSettingsPanel() }
            // overridePendingTransition has to follow startActivity so that its enter and exit
            // animations apply to this transition.
            6 -> { activity.startActivity(Intent(activity, DevicePageActivity::class.java)); activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_keep) }
            // A switch to live capture is ignored while the activity is busy or already switching.
            7 -> if (!activity.isBusy && !activity.isSwitching) activity.switchCaptureMode(MainActivity.CaptureMode.LIVE)
            8 -> { activity.handleCloseClick() }
            9 -> {
                // Opening the panel hides a visible level indicator and records in levelWasVisible
                // that it was shown before the overlay and panel appear.
                if (activity.isSettingsOpen) {
                    activity.closeSettingsPanel()
                } else {
                    activity.isSettingsOpen = true
                    activity.updateSettingIcon()
                    if (activity.binding.levelIndicator.visibility == View.VISIBLE) {
                        activity.levelWasVisible = true
                        activity.binding.levelIndicator.setForceHidden(true)
                    }
                    activity.binding.settingsPanelOverlay.visibility = View.VISIBLE
                    activity.binding.settingsPanelContainer.visibility = View.VISIBLE
                }
            }
            10 -> { activity.startActivity(Intent(activity, MineActivity::class.java)) }
            11 -> {
                // Nothing happens while the activity is locked. Otherwise the click is tracked,
                // and a missing analytics instance throws IllegalStateException. The watermark
                // screen then opens, told through extra_start_in_video whether capture is in VIDEO
                // mode.
                if (!activity.isLocked()) {
                    val analytics = TaiCameraAnalytics.instance
                        ?: throw IllegalStateException("TaiCameraAnalytics has not been initialized. Make sure Hilt is properly configured.")
                    analytics.trackButtonClick(mapOf<String, Any?>("entry" to "camera_setting"))
                    val startInVideo = activity.captureMode == MainActivity.CaptureMode.VIDEO
                    val intent = Intent(activity, WatermarkSettingsActivity::class.java)
                    intent.putExtra("extra_start_in_video", startInVideo)
                    activity.startActivity(intent)
                }
            }
            12 -> { activity.closeSettingsPanel() }
            13 -> { activity.openDeviceInfo() }
            14 -> {
                // In video mode this button toggles the torch; a null cameraApi reads as torch
                // off, so the next state is on.
                if (activity.captureMode == MainActivity.CaptureMode.VIDEO) {
                    val nextVideoTorch = !(activity.cameraApi?.isTorchOn() ?: false)
                    activity.cameraApi?.setTorchEnabled(nextVideoTorch)
                    activity.binding.ivFlash.setImageResource(
                        if (nextVideoTorch) R.drawable.flash_pen else R.drawable.flash_off
                    )
                } else {
                    val flashController = activity.cameraDomainFacade.cameraController
                    // Reads the stored flash status by enum name; a name that is not a FlashMode
                    // constant, or any exception from the read, counts as OFF, which makes the
                    // next mode ON.
                    val current = try {
                        FlashMode.valueOf(app.camera2.CameraSettings.getFlashStatus())
                    } catch (e: Exception) {
                        FlashMode.OFF
                    }
                    // Cycles ON to AUTO to OFF to ON. For example, a stored AUTO gives OFF, which
                    // is applied to the camera, saved under flash_status and copied into
                    // activity.flashMode before the icon refresh.
                    val next = when (current) {
                        FlashMode.ON -> FlashMode.AUTO
                        FlashMode.AUTO -> FlashMode.OFF
                        FlashMode.OFF -> FlashMode.ON
                    }
                    flashController.cameraApi?.setFlashMode(next)
                    MmkvStore.mmkv.encode("flash_status", next.name)
                    activity.flashMode = next
                    activity.updateFlashIcon()
                }
                // Runs after both the torch branch and the flash branch.
                activity.updateSettingIcon()
            }
            15 -> {
                val store = MmkvStore.mmkv
                // Only a stored 0 maps to 1; 1 or any other value maps to 0, so a stray 2 also
                // turns the grid off.
                val gridType = if (store.getInt("grid_type", 0) == 0) 1 else 0
                store.encode("grid_type", gridType)
                val gridIcon = if (gridType == 1) R.drawable.grid_line_on else R.drawable.grid_line_off
                activity.binding.ivGrid.setImageResource(gridIcon)
                activity.setGridVisible(gridType)
                activity.updateSettingIcon()
            }
            16 -> {
                // Acts only in PHOTO mode with the timer control enabled; otherwise the click does
                // nothing.
                if (activity.captureMode == MainActivity.CaptureMode.PHOTO && activity.binding.llTimer.isEnabled) {
                    // Cycle the stored timer mode 0 -> 3 -> 6 -> 0
                    val store = MmkvStore.mmkv
                    val currentMode = store.getInt("timer_mode", 0)
                    // Any value other than 0 or 3, such as 5, resets to 0 instead of continuing
                    // the cycle.
                    val nextMode = when (currentMode) {
                        0 -> 3
                        3 -> 6
                        else -> 0
                    }
                    store.encode("timer_mode", nextMode)
                    activity.updateTimerIcon()
                    activity.updateSettingIcon()
                }
            }
            17 -> { activity.selectMode(0, true); activity.closeSettingsPanel() }
            18 -> { activity.selectMode(1, true); activity.closeSettingsPanel() }
            19 -> { activity.selectMode(2, true); activity.closeSettingsPanel() }
            20 -> { activity.selectMode(3, true); activity.closeSettingsPanel() }
            21 -> { activity.selectMode(4, true); activity.closeSettingsPanel() }
            22 -> {
                // Works as a toggle: a click while the popup is open closes it instead of building
                // another one.
                if (activity.isFilterOpen) {
                    activity.closeFilterPopup()
                } else {
                    // As with the settings panel, the flag is set and a visible level indicator is
                    // hidden before the popup is built.
                    activity.isFilterOpen = true
                    if (activity.binding.levelIndicator.visibility == View.VISIBLE) {
                        activity.levelWasVisible = true
                        activity.binding.levelIndicator.setForceHidden(true)
                    }
                    val facade = activity.cameraDomainFacade
                    val currentFilterName = activity.currentFilterName
                    // Callbacks are chosen by id; MainActivityDispatcher kind 1 forwards a String
                    // and a Float to applyFilterIntensity.
                    val onFilterSelected = MainActivityTask(activity, 16)
                    val onIntensityChanged = MainActivityDispatcher(activity, 1)
                    val onFittingChanged = MainActivityAction(activity, 9)
                    val onDismiss = MainActivityTask(activity, 17)
                    val filterPopup = FilterSelectionPopup(
                        activity,
                        facade.previewController,
                        currentFilterName,
                        onFilterSelected,
                        onIntensityChanged,
                        onFittingChanged,
                        onDismiss
                    )
                    activity.filterPopup = filterPopup
                    // The popup is kept on dismiss, closes on an outside touch or Back, cannot be
                    // dragged and draws no shadow or blur; DismissTask id 0 receives its
                    // callbacks.
                    val popupOptions = PopupOptions()
                    popupOptions.atView = null
                    popupOptions.enableDrag = false
                    popupOptions.isDestroyOnDismiss = false
                    popupOptions.isDismissOnTouchOutside = true
                    popupOptions.isDismissOnBackPressed = true
                    popupOptions.isMoveUpToKeyboard = false
                    popupOptions.autoFocusEditText = false
                    popupOptions.hasShadowBg = false
                    popupOptions.hasBlurBg = false
                    popupOptions.xPopupCallback = DismissTask(activity, 0)
                    filterPopup.popupInfo = popupOptions
                    filterPopup.show()
                    RenderRegistry.logger.log("Showing filter selection popup")
                }
            }
            23 -> {
                // Acts only while busy, and runs the MainActivityAction id 10 work through
                // withCameraReady.
                if (activity.isBusy) {
                    activity.withCameraReady(MainActivityAction(activity, 10))
                }
            }
            24 -> {
                // While busy, a paused recorder leads to setRecordingUi(false) and
                // setRecordingLocked(false); otherwise both get true. Either way this happens only
                // when the grid feature and its controller both report recording, and a null
                // cameraApi takes the not-paused path.
                if (activity.isBusy) {
                    val recorder = activity.cameraDomainFacade.gridFeature.cameraController.cameraApi
                    if (recorder != null && recorder.isRecordingPaused()) {
                        val recordUseCase = activity.cameraDomainFacade.gridFeature
                        if (recordUseCase.isRecording && recordUseCase.cameraController.isRecording) {
                            activity.setRecordingUi(false)
                            activity.setRecordingLocked(false)
                        }
                    } else {
                        val recordUseCase2 = activity.cameraDomainFacade.gridFeature
                        if (recordUseCase2.isRecording && recordUseCase2.cameraController.isRecording) {
                            activity.setRecordingUi(true)
                            activity.setRecordingLocked(true)
                        }
                    }
                }
            }
            25 -> { activity.onRecordClicked() }
            26 -> {
                // Blocked while busy or switching, and while the parameter UI is in detail mode; a
                // null parameterUi counts as not in that mode.
                if (!activity.isBusy && !activity.isSwitching) {
                    val isParameterModeActive = activity.parameterUi?.isInParameterMode == true
                    if (isParameterModeActive) {
                        RenderRegistry.logger.log("Switch camera ignored: parameter detail mode is active")
                    } else {
                        // isFrontFacing and captureMode are read before cameraApi.switchCamera(),
                        // so the activity's switchCamera gets the facing being left, and zoom is
                        // reset before the hardware switch; a null cameraApi skips all three
                        // calls.
                        activity.cameraApi?.let { api ->
                            activity.switchCamera(api.isFrontFacing(), activity.captureMode)
                            activity.resetZoom()
                            activity.cameraApi?.switchCamera()
                        }
                    }
                }
            }
            27 -> {
                // While busy, the click stops and saves the recording. Repeat clicks during an
                // ongoing stop hit the early return, which also skips setting isPermissionPending
                // below.
                if (activity.isBusy) {
                    if (activity.isStopping) return
                    activity.stopRecordingAndSave(null)
                } else {
                    // When not busy and CAMERA permission is missing, only the camera request is
                    // made, through ComposeLambda. When it is already granted, the microphone
                    // request is made instead. Both wrap MainActivityDispatcher kind 0, which
                    // starts recording only when both results are true.
                    val onPermissionsResult = MainActivityDispatcher(activity, 0)
                    val hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    val permissionManager = Permissions.manager
                    if (!hasCameraPermission) {
                        permissionManager.getAppInstance().requestCameraPermission(
                            activity,
                            ComposeLambda(activity, onPermissionsResult, hasCameraPermission, 0)
                        )
                    } else {
                        permissionManager.getAppInstance().requestMicrophonePermission(
                            activity,
                            PermissionGrantCallback(onPermissionsResult, 0)
                        )
                    }
                }
                // Set on every path that does not return early, whether the recording was stopped
                // or a permission was requested; the dispatcher copies it into
                // isRecordingAfterPermission.
                activity.isPermissionPending = true
            }
            28 -> {
                if (activity.captureMode == MainActivity.CaptureMode.VIDEO && !activity.isBusy) {
                    // When isVideoResolutionSupported is true, the video filter is reapplied
                    // instead; the quality flip also needs checkGuard to pass.
                    if (MainActivity.isVideoResolutionSupported(activity)) {
                        activity.applyVideoFilter(activity.currentFilterName, activity.captureMode, true)
                    } else if (activity.checkGuard("toggleVideoResolution")) {
                        // Quality 1 becomes 0 and any other value becomes 1. The new value is
                        // written under both back_camera_video_quality and video_quality before
                        // the quality, ratio and preview are refreshed.
                        val newQuality = if (app.camera2.CameraSettings.getVideoQuality() == 1) 0 else 1
                        val store = MmkvStore.mmkv
                        store.encode("back_camera_video_quality", newQuality)
                        store.encode("video_quality", newQuality)
                        activity.refreshVideoQuality()
                        activity.setVideoRatio(app.camera2.CameraSettings.getVideoRatioType())
                        activity.cameraApi?.restartPreview()
                    }
                }
            }
            else -> {
                // In VIDEO mode, while not busy and with the guard passing, 60 fps becomes 30 and
                // any other rate, such as 30 or 24, becomes 60; the value is then stored, applied
                // to the camera and shown.
                if (activity.captureMode == MainActivity.CaptureMode.VIDEO && !activity.isBusy && activity.checkGuard("toggleVideoFps")) {
                    val nextFps = if (app.camera2.CameraSettings.getVideoFrameRate() == 60) 30 else 60
                    MmkvStore.mmkv.encode("video_frame_rate", nextFps)
                    activity.cameraApi?.setVideoFrameRate(nextFps)
                    activity.refreshVideoQuality()
                }
            }
        }
    }
}
