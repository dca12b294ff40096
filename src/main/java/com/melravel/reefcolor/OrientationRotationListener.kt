/*
 * Turns raw orientation degrees into one of four screen rotations. When the rotation changes, it
 * stores the value on MainActivity and passes it to the level indicator. It then animates the
 * camera controls to the new angle, reapplies camera settings, turns the lens buttons, tooltip and
 * exposure seekbar, and tells the parameter UI helper. An unknown orientation or an unchanged
 * rotation returns before any UI work, so views are only animated on a real change.
 */
package com.melravel.reefcolor

import android.view.OrientationEventListener
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.appcompat.widget.AppCompatTextView

import com.melravel.reefcolor.camera.ui.ZoomLensButton

import app.logging.RenderRegistry
import app.device.dpToPx

/**
 * Listens for device orientation changes and updates the current rotation accordingly.
 */
class OrientationRotationListener (private val activity: MainActivity
) : OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        val rotation = when {
            orientation == ORIENTATION_UNKNOWN -> {
                // Keep current rotation when orientation is unknown
                RenderRegistry.helper.debug(
                    "Orientation unknown, keep currentRotation=${activity.currentRotation}"
                )
                // Returning here exits onOrientationChanged entirely, so no field or view is
                // touched.
                return
            }

            // The mapping runs against the raw angle. For example, raw 90 gives 270, raw 180 gives
            // 180, raw 300 gives 90, and raw 20 or 340 gives 0.
            orientation in 45..134 -> 270   // 右横屏
            orientation in 135..224 -> 180  // 倒置手机
            orientation in 225..314 -> 90   // 左横屏
            else -> 0                         // 竖屏（包括 315-359 和 0-44）
        }

        // Only update if rotation actually changed
        if (rotation != activity.currentRotation) {
            RenderRegistry.helper.debug("Orientation changed raw=" + orientation + " rotation=" + rotation + " oldRotation=" + activity.currentRotation)
            activity.currentRotation = rotation
            // rotation is always 0, 90, 180 or 270 here, so this yields the same value; it only
            // keeps screenRotation within 0 to 359.
            activity.screenRotation = (rotation + 360) % 360
            activity.cameraDomainFacade.levelIndicator.displayRotation = activity.screenRotation
            RenderRegistry.helper.tag("LevelIndicatorUseCase")
            RenderRegistry.helper.debug("Screen rotation updated: ${activity.screenRotation}")

            // Update UI rotation
            val isZhRotation = activity.getResources().getConfiguration().locale.language == "zh"
            // The list is typed View? so nullable bindings can go in; null entries are skipped in
            // the loop below.
            val targetVisibleViews = arrayListOf<View?>(
                activity.binding.llFlash,
                activity.binding.ivSwitchCamera,
                activity.binding.ivSetting,
                activity.binding.ivAlbum,
                activity.binding.lvAddEquipment,
                activity.binding.llGrid,
                activity.binding.llTimer,
                activity.binding.llLevel,
                activity.binding.llFrameWatermark,
                activity.binding.llMore,
                activity.binding.ivRatio34,
                activity.binding.ivRatio916,
                activity.binding.ivRatio11,
                activity.binding.ivRatio35,
                activity.binding.ivRatioMovie,
                activity.binding.ivFilter,
                activity.binding.ivVideoScreenshot,
                activity.binding.ivVideoPause,
                activity.binding.tvRecordingTime,
                activity.binding.focusCircle,
                activity.binding.levelIndicator,
                activity.binding.flashlightBtn,
                activity.binding.ivParamSetting,
                activity.binding.llManualFocus,
                activity.binding.llExposureCompensation,
                activity.binding.llShutterSpeed,
                activity.binding.llIso,
                activity.binding.llColorTemperatureTone,
                activity.binding.ivReduction
            ).also { views ->
                // Mode labels are rotated only for the Chinese locale
                if (isZhRotation) {
                    views.addAll(
                        listOf<AppCompatTextView>(
                            activity.binding.tvModeVideo,
                            activity.binding.tvModePhoto,
                            activity.binding.tvModeLive
                        )
                    )
                }
            }
            val views = targetVisibleViews.toTypedArray()
            // Rotate each view along the shortest path to the target angle
            for (view in views) {
                if (view != null) {
                    // Cancelling first stops any running rotation at its current value, so the
                    // next read gives the angle the view is really showing.
                    view.animate().cancel()
                    val currentViewRotation = view.rotation
                    // Shortest-path delta. With the view at 0 and a target of 270: (270 - 0 + 360)
                    // % 360 = 270, which is over 180, so delta becomes -90 and the view animates
                    // to -90 instead of 270. Views can therefore hold angles outside 0 to 359.
                    var delta = (activity.screenRotation - currentViewRotation + 360f) % 360f
                    if (delta > 180f) {
                        delta -= 360f
                    }
                    view.animate().rotation(currentViewRotation + delta).setDuration(300L)
                        .setInterpolator(AccelerateDecelerateInterpolator()).start()
                }
            }
            // Camera settings are reapplied on every rotation change, right after the view
            // animations start.
            activity.applyCameraSettings(activity.cameraSettings)

            // 副镜按钮 / 曝光调节 / 悬浮提示气泡：跟随屏幕旋转（曝光条额外 +270°）
            for (button: ZoomLensButton in activity.binding.multiLensZoomView.lensButtons) {
                // Lens buttons animate to the absolute angle, not by shortest path, so a change
                // from 270 to 0 turns them back through 270 degrees.
                button.animate().rotation(activity.screenRotation.toFloat()).setDuration(300L).start()
            }
            // 变焦 tooltip 气泡同步旋转
            activity.binding.tooltipBubble.rotation = activity.screenRotation.toFloat()
            // The exposure seekbar gets a 270 degree offset without animation. For example, 0
            // gives 270, 90 gives 0 and 180 gives 90.
            val rotationCorrection = (activity.screenRotation + 270) % 360
            activity.binding.exposureSeekbar.rotation = rotationCorrection.toFloat()

            // Update focus and exposure positions after rotation
            // Check visibility of both views
            val focusCircleVisible = activity.binding.focusCircle.visibility == View.VISIBLE
            val exposureSeekBarVisible = activity.binding.exposureSeekbar.visibility == View.VISIBLE

            // If only the focus circle is visible, this block just logs; the seekbar moves only
            // when it is visible itself.
            if (focusCircleVisible || exposureSeekBarVisible) {
                RenderRegistry.helper.debug("Focus: Updating focus and seekbar positions after rotation")
                // Center of the focus circle
                val view = activity.binding.focusCircle
                // Half of dpToPx(72) is the circle's radius. Adding it to the view's x and y gives
                // the center the seekbar is placed around.
                val radiusPx = dpToPx(72) / 2f
                val centerX = view.x + radiusPx
                val centerY = view.y + radiusPx
                // Update exposure seekbar position
                if (exposureSeekBarVisible) {
                    RenderRegistry.helper.debug("Focus: SeekBar is visible, updating position")
                    activity.updateExposureSeekbarPosition(centerX, centerY)
                }
            }

            RenderRegistry.helper.debug(
                "Focus: UI rotation updated - newRotation:" + activity.screenRotation +
                    ", seekBarRotation:" + rotationCorrection
            )

            // Panel updates are skipped while the parameter helper is null.
            activity.parameterUiHelper?.let { bar ->
                bar.updateOrientation(activity.currentRotation)
            }
        }
    }
}
