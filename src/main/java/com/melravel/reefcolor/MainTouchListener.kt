/*
 * Handles touch events for MainActivity through one View.OnTouchListener, with the constructor's
 * kind choosing the behaviour: 0 and 1 drive the capture-mode sector popup, 2 forwards a press on
 * the root container, and any other value runs the camera preview gesture pipeline. For the
 * preview, each event passes through a fixed order: a single-finger exposure swipe, then
 * multi-finger zoom handed to the camera controller, then the activity's gestureDetector, then
 * long-press and tap-to-focus handling. All gesture state lives on the activity, including start
 * points, active flags, the last tap and the long-press handler and runnable. The listener holds
 * nothing beyond its two constructor values. Returning true consumes an event, and returning false
 * leaves it to the view's own handling.
 */
package com.melravel.reefcolor

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.melravel.reefcolor.camera.domain.FocusState
import app.device.DeviceModelDetector
import app.camera.unlockExposureAndFocus
import app.logging.RenderRegistry

/**
 * kind picks one of four branches in onTouch and never changes after construction, while activity
 * supplies every binding, flag, coordinate and camera object the branches read or write.
 */
class MainTouchListener(
    val activity: MainActivity,
    val kind: Int
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Each branch yields the Boolean result, and the default branch also returns early from
        // several places.
        return when (kind) {
            0 -> {
                // 模式面板未显示时，不处理触摸事件
                if (!activity.isModeSectorPopupShowing) return false

                val binding = activity.requireBinding()
                val sector = binding.ivModeSectorPopup

                // 面板在屏幕上的位置
                val panelLoc = IntArray(2).also { sector.getLocationOnScreen(it) }
                // 触摸视图在屏幕上的位置
                val vLoc = IntArray(2).also { v.getLocationOnScreen(it) }

                // 换算到 panel 坐标系
                val localX = event.x + vLoc[0] - panelLoc[0]
                // Both offsets are screen positions, so the sum maps a point from v's coordinates
                // into the panel's. For example, v at screen (0, 0), the panel at (100, 400) and a
                // touch at (150, 450) give a local point of (50, 50).
                val localY = event.y + vLoc[1] - panelLoc[1]

                val pW = sector.width
                val pH = sector.height

                // ACTION_DOWN and any other unlisted action fall through to the final true, so
                // nothing changes until the finger moves or lifts.
                when (event.actionMasked) {
                    MotionEvent.ACTION_MOVE -> {
                        // captureModeAt returns null when the point lies on no mode, and the
                        // highlight then falls back to the current mode. Comparing against
                        // hoveredCaptureMode limits highlight calls to moves that change the
                        // hovered mode.
                        val mode = MainActivity.captureModeAt(localX, localY, pW, pH)
                        if (activity.hoveredCaptureMode != mode) {
                            activity.hoveredCaptureMode = mode
                            activity.highlightCaptureMode(mode ?: activity.currentCaptureMode)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // On release the mode under the finger is computed again rather than taken
                        // from hoveredCaptureMode, so the final position decides.
                        // switchCaptureMode is skipped when the chosen mode is already current.
                        val selected = MainActivity.captureModeAt(localX, localY, pW, pH)
                        if (selected != null) {
                            activity.hideModeSectorPopup()
                            if (activity.currentCaptureMode != selected) activity.switchCaptureMode(selected)
                        } else {
                            activity.hideModeSectorPopup()
                        }
                    }
                    // A cancelled gesture closes the popup without switching modes.
                    MotionEvent.ACTION_CANCEL -> activity.hideModeSectorPopup()
                }
                true  // 面板显示时全屏拦截触摸事件
            }

            // Here event.x and event.y are used directly with v's own size, without the
            // screen-position conversion of kind 0, and every action returns true so the whole
            // gesture stays with this listener.
            1 -> {
                when (event.actionMasked) {
                    // ACTION_DOWN is treated like a move, so the mode under the first touch is
                    // highlighted at once.
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_MOVE -> {
                        val newMode = MainActivity.captureModeAt(event.x, event.y, v.width, v.height)
                        if (activity.hoveredCaptureMode != newMode) {
                            activity.hoveredCaptureMode = newMode
                            activity.highlightCaptureMode(newMode ?: activity.currentCaptureMode)
                        }
                        true
                    }
                    MotionEvent.ACTION_UP -> {
                        val mode = MainActivity.captureModeAt(event.x, event.y, v.width, v.height)
                        // The hover update is repeated on release so the highlight matches the
                        // final point even when no move came before it.
                        if (activity.hoveredCaptureMode != mode) {
                            activity.hoveredCaptureMode = mode
                            activity.highlightCaptureMode(mode ?: activity.currentCaptureMode)
                        }
                        // Only VIDEO and PHOTO lead to a switch. Null or any other value from
                        // captureModeAt only closes the popup.
                        when (mode) {
                            MainActivity.CaptureMode.VIDEO -> {
                                val arg = MainActivity.CaptureMode.VIDEO
                                activity.hideModeSectorPopup()
                                if (activity.currentCaptureMode != arg) activity.switchCaptureMode(arg)
                            }
                            MainActivity.CaptureMode.PHOTO -> {
                                val arg = MainActivity.CaptureMode.PHOTO
                                activity.hideModeSectorPopup()
                                if (activity.currentCaptureMode != arg) activity.switchCaptureMode(arg)
                            }
                            else -> {
                                activity.hideModeSectorPopup()
                            }
                        }
                        true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        activity.hideModeSectorPopup()
                        true
                    }
                    else -> true
                }
            }

            // Only action 0, ACTION_DOWN, is acted on. handleContainerTap receives just the y
            // coordinate with false, whereas the tap path below passes true. Returning false
            // leaves the event to the view's own handling.
            2 -> {
                if (event.action == 0) {
                    RenderRegistry.logger.log("RootContainer: Tap container ${event.x} ${event.y}")
                    activity.handleContainerTap(event.y, false)
                }
                false
            }

            else -> {
                // Early returns below end processing for exposure swipes and zoom. Otherwise the
                // result depends on gestureHandled and shouldConsume.
                val logger = RenderRegistry.logger
                logger.log("FilterSwipe: touch event action=${event.action}, pointerCount=${event.pointerCount}, zoomActive=${activity.isZoomGestureActive}")
                // This is set only when a single-finger press schedules a long press or a release
                // is accepted as a tap.
                var shouldConsume = false

                // 处理曝光滑动手势 - 支持所有相机屏幕方向
                if (activity.isExposureGestureAvailable() && event.pointerCount == 1) {
                    // Exposure handling runs only for single-finger events, and only while
                    // isCameraReady reports true for this caller tag.
                    val exposureEnabled = activity.isCameraReady("handleExposureGesture")
                    if (exposureEnabled && activity.isExposureGestureAvailable()) {
                        // Raw action values are compared here: 0 is ACTION_DOWN, 2 is ACTION_MOVE,
                        // 1 is ACTION_UP and 3 is ACTION_CANCEL.
                        when (event.action) {
                            0 -> {
                                // 记录按下时的触摸坐标
                                activity.exposureGestureStartY = event.y
                                activity.exposureGestureStartX = event.x
                                // A new press never starts active, so activation waits for the
                                // threshold test on a later move.
                                activity.isExposureGestureActive = false
                                val binding = activity.requireBinding()
                                // The seekbar progress at press time is the base for every later
                                // move. Progress therefore follows the total displacement from the
                                // press point instead of accumulating per event.
                                activity.exposureGestureStartProgress = binding.exposureSeekbar.progress
                                logger.log("ExposureGesture: Start at (${event.x}, ${event.y}), current progress: ${activity.exposureGestureStartProgress}")
                            }
                            2 -> {
                                // 计算相对于移动开始点的差值
                                val gestureStartY = activity.exposureGestureStartY
                                val gestureStartX = activity.exposureGestureStartX
                                // Deltas are measured from the press point stored on ACTION_DOWN,
                                // not from the previous move.
                                val deltaY = event.y - gestureStartY
                                val deltaX = event.x - gestureStartX
                                
                                val rotation = activity.screenRotation
                                
                                // 根据屏幕旋转角度确定手势的主轴方向
                                val (dominantDelta, _, direction) = when (rotation) {
                                    0 -> {   // 手机正常竖直方向，上下滑动调整曝光
                                        Triple(deltaY, deltaX, "vertical")
                                    }
                                    90 -> {
                                        // For 90 and 270 the horizontal delta becomes the main
                                        // axis with opposite signs, and 180 negates the vertical
                                        // delta. This way a swipe in the same direction relative
                                        // to the rotated device changes progress the same way. The
                                        // middle element of the triple is not used.
                                        Triple(-deltaX, deltaY, "horizontal-left")  // 左右滑动控制
                                    }
                                    180 -> { // 手机颠倒
                                        Triple(-deltaY, deltaX, "vertical-inverted")
                                    }
                                    270 -> {
                                        Triple(deltaX, deltaY, "horizontal-right")   // 左右滑动控制
                                    }
                                    else -> {
                                        Triple(deltaY, deltaX, "vertical-default") // 默认竖屏
                                    }
                                }

                                // 统一的触发阈值，适用于所有方向
                                val triggerThreshold = 30f * activity.resources.displayMetrics.density
                                // Both thresholds scale with display density. At density 3.0, the
                                // main axis must move more than 90 px while the cross axis stays
                                // under 180 px before the swipe activates.
                                val crossThreshold = 60f * activity.resources.displayMetrics.density

                                // 激活手势的条件：主轴移动距离超过阈值且交叉轴移动不明显
                                if (!activity.isExposureGestureActive && Math.abs(dominantDelta) > triggerThreshold && Math.abs(if (direction.startsWith("horizontal")) deltaY else deltaX) < crossThreshold) {
                                    // Activation happens at most once per press. After that the
                                    // threshold test is skipped, so later moves keep adjusting
                                    // even if the finger drifts along the cross axis.
                                    activity.onExposureGestureActivated()
                                    activity.isExposureGestureActive = true
                                    logger.log("ExposureGesture: Activated - $direction swipe detected (rotation: ${activity.screenRotation}°)")
                                    
                                    // A pending long press is cancelled so the swipe cannot also
                                    // trigger it. While focus is unlocked, the auto-hide callback
                                    // is removed so the controls stay visible during the swipe.
                                    activity.cancelLongPress()
                                    if (!activity.isFocusLocked) {
                                        activity.autoHideRunnable?.let {
                                            activity.mainHandler.removeCallbacks(it)
                                        }
                                        logger.log("ExposureGesture: Cancelled auto hide timer during gesture")
                                    }
                                }

                                if (activity.isExposureGestureActive) {
                                    // 沿主轴正方向滑动降低进度，反方向滑动提高进度
                                    val adjustedDelta = -dominantDelta
                                    
                                    // The change is 0.3 progress per pixel, truncated toward zero.
                                    // Starting at 50 in portrait, a finger moved 100 px down gives
                                    // dominantDelta 100, a change of -30 and progress 20, while
                                    // 100 px up gives 80. coerceIn keeps the result within 0 to
                                    // 100.
                                    val progressChange = (adjustedDelta * 0.3f).toInt()
                                    val newValue = (
                                        activity.exposureGestureStartProgress + progressChange  // 从记录的起始值开始计算
                                    ).coerceIn(
                                        0, 
                                        100
                                    )

                                    // 更新UI显示
                                    val binding = activity.requireBinding()
                                    binding.exposureSeekbar.setProgress(newValue)

                                    // The compensation range is read on every adjusting move, and
                                    // its first and second values serve as the lower and upper EV
                                    // bounds.
                                    val dynamicRange = activity.parameterController.cameraApi.getExposureCompensationRange()
                                    val minEV = dynamicRange.first
                                    val maxEV = dynamicRange.second
                                    
                                    // EV值计算：50%=0, 底部为 minEV 到 -1, 顶部为 1 到 maxEV
                                    val evValue = when {
                                        newValue == 50 -> 0  // 50%对应0EV
                                        newValue < 50 -> {   // 底部范围：0% 对应 minEV
                                            // With a range of -12 to 12: progress 25 gives 25/49 ≈
                                            // 0.51, times 12 is 6.12, truncated to 6, so -6.
                                            // Progress 0 gives 12.24, truncated to 12, so -12.
                                            // Progress 49 gives 0.24, truncated to 0, then pushed
                                            // to -1, so any position below the middle is at least
                                            // one step below zero.
                                            val normalizedPos = (50 - newValue) / 49.0  // 0到1
                                            val calculatedEv = -(normalizedPos * (-minEV)).toInt()
                                            // Because this half divides by 49, progress 0 scales
                                            // the range by 50/49. A minimum of -100 would yield
                                            // -102, and this clamp brings it back to minEV.
                                            val atLeastMin = if (calculatedEv < minEV) minEV else calculatedEv
                                            if (atLeastMin > -1) -1 else atLeastMin
                                        }
                                        else -> {            // 顶部范围：51%对应1，100%对应maxEV
                                            // With a maximum of 12: progress 51 gives 0.24,
                                            // truncated to 0 and raised to 1. Progress 75 gives 6
                                            // and progress 100 gives 12. The last clamp keeps
                                            // results at or below maxEV.
                                            val normalizedPos = (newValue - 50) / 50.0  // 0到1
                                            val calculatedEv = (normalizedPos * maxEV).toInt()
                                            val atLeastOne = if (calculatedEv < 1) 1 else calculatedEv
                                            if (atLeastOne > maxEV) maxEV else atLeastOne
                                        }
                                    }

                                    // The seekbar position and the applied compensation both come
                                    // from the same newValue, so they move together.
                                    activity.parameterController.setExposureCompensation(evValue)
                                    
                                    // 发送OSD通知
                                    activity.notifyExposureChanged("ExposureGesture")
                                    
                                    logger.log("ExposureGesture: Delta=${dominantDelta.toInt()}, Progress: ${activity.exposureGestureStartProgress} -> $newValue, Exposure: $evValue, Direction: $direction, Rotation: ${activity.screenRotation}°")
                                    // Returning here means an adjusting exposure move never
                                    // reaches zoom, the gestureDetector or the long-press slop
                                    // check.
                                    return true
                                }
                            }
                            // A release or cancel ends an active swipe and is consumed. If the
                            // swipe never activated, the event falls through to the focus handling
                            // below, so a short press can still count as a tap.
                            3, 1 -> {
                                if (activity.isExposureGestureActive) {
                                    logger.log("ExposureGesture: Gesture ended")
                                    activity.isExposureGestureActive = false
                                    
                                    // 如果不是锁定状态，重新开始自动隐藏计时器
                                    if (!activity.isFocusLocked) {
                                        // The callback is removed before
                                        // restartAutoHideTimer(true) is called, so the earlier
                                        // scheduled hide does not stay queued next to the
                                        // restarted timer.
                                        activity.autoHideRunnable?.let {
                                            activity.mainHandler.removeCallbacks(it)
                                        }
                                        
                                        // 重新启动自动隐藏计时器
                                        activity.restartAutoHideTimer(true)
                                        logger.log("ExposureGesture: Restarted extended auto hide timer after gesture")
                                    }
                                    
                                    return true
                                }
                            }
                        }
                    }
                } else if (event.pointerCount == 1 && event.action == 0) {
                    // When exposure handling is skipped, a fresh single-finger press still clears
                    // the active flag. Otherwise state left from an earlier gesture could block
                    // the tap path on release.
                    activity.isExposureGestureActive = false
                }

                // 优先处理变焦手势 - 多指操作完全委托给统一的变焦手势检测系统
                if (event.pointerCount >= 2) {
                    logger.log("ZoomGesture: Multi-finger gesture detected, delegating to zoom system")
                    
                    // 设置变焦手势状态，阻止其他手势处理
                    if (!activity.isZoomGestureActive) {
                        // The zoom flag stays set after fingers lift and is cleared only by the
                        // single-finger branches below. This keeps the trailing single-finger
                        // events of a pinch from being read as taps or long presses.
                        activity.isZoomGestureActive = true
                        logger.log("ZoomGesture: Zoom gesture activated")
                    }
                    
                    // 将多指触摸事件直接委托给CameraController的统一变焦系统
                    val cameraController = activity.cameraDomainFacade.cameraController
                    // handleZoomTouch alone decides the return value. The long press is cancelled
                    // on every multi-finger event, whether or not zoom handled it.
                    val zoomHandled = cameraController.handleZoomTouch(event)
                    logger.log("ZoomGesture: zoom handled=$zoomHandled")
                    
                    // 立即取消所有其他手势
                    activity.cancelLongPress()
                    activity.isLongPressTriggered = false
                    
                    // 只有在变焦系统确实处理了事件时才返回true
                    return zoomHandled
                }
                
                // 从多指切换到单指时取消长按
                if (event.action == 6 && event.pointerCount == 2) {
                    // 用户抬起了一个手指，从多指切换到单指
                    logger.log("ZoomGesture: Switching from multi-finger to single finger")
                    // Action 6 is ACTION_POINTER_UP as read from the unmasked action value.
                    // pointerCount still counts the finger being lifted, so 2 means one finger
                    // remains down.
                    activity.cancelLongPress()
                    activity.isLongPressTriggered = false
                    return true
                } else if (activity.isZoomGestureActive && event.pointerCount == 1 && event.action == 0) {
                    // 变焦状态下新的按下动作，重置变焦状态
                    logger.log("ZoomGesture: Zoom gesture ended, resetting state")
                    // A fresh press while the zoom flag is still set only clears the flag and is
                    // consumed. That first press after a zoom therefore starts neither a long
                    // press nor an exposure or focus action.
                    activity.isZoomGestureActive = false
                    return true
                } else if (activity.isZoomGestureActive && event.pointerCount <= 1) {
                    // 只要还有变焦状态且是单指，就阻止所有其他手势处理
                    when (event.action) {
                        // Release or cancel clears the flag, but every single-finger event in this
                        // state is consumed, including that last one.
                        1, 3 -> {
                            logger.log("ZoomGesture: Zoom gesture fully ended")
                            activity.isZoomGestureActive = false
                        }
                    }
                    // 变焦手势进行中时，阻止所有其他手势处理
                    return true
                }

                // 只有在没有变焦手势时才处理其他手势
                val gestureDetector = activity.gestureDetector
                var gestureHandled = false
                // gestureDetector may be null, and gestureHandled then stays false. On release its
                // result decides whether the tap path is skipped.
                if (gestureDetector != null && !activity.isZoomGestureActive) {
                    gestureHandled = gestureDetector.onTouchEvent(event)
                    logger.log("FilterSwipe: gestureDetector handled=$gestureHandled")
                }

                // 处理对焦逻辑 - 支持完整的屏幕区域，使用FocusRunnable
                if (!activity.isZoomGestureActive) {
                    when (event.action) {
                        0 -> {
                            // 只在第一个手指按下时启动长按检测
                            if (event.pointerCount == 1) {
                                // The press point is the reference for the slop test on later
                                // moves.
                                activity.touchDownX = event.x
                                activity.touchDownY = event.y
                                val containerX = event.x
                                val containerY = event.y
                                
                                logger.log("Focus: Starting long press detection at ($containerX, $containerY)")
                                
                                // 启动长按对焦计时器
                                activity.cancelLongPress()
                                activity.isLongPressTriggered = false
                                // A new main-thread Handler is created for each press and stored
                                // on the activity together with the runnable. The runnable
                                // receives the press point and is posted to run after
                                // longPressDelayMs.
                                val handler = Handler(Looper.getMainLooper())
                                activity.longPressHandler = handler
                                val runnable = FocusRunnable(activity, containerX, containerY, 1)
                                activity.longPressRunnable = runnable
                                
                                val delay = activity.longPressDelayMs
                                handler.postDelayed(runnable, delay)
                                logger.log("Focus: Long press timer scheduled for ${delay}ms")
                                // Consuming the press keeps the following move and release events
                                // coming to this listener.
                                shouldConsume = true
                            }
                        }
                        1 -> {
                            // Any pending long press is cancelled on release, whether or not the
                            // release counts as a tap.
                            activity.cancelLongPress()
                            
                            // 曝光手势不可用时重置其状态
                            if (!activity.isExposureGestureAvailable()) {
                                activity.isExposureGestureActive = false
                            }
                            
                            // A release is not a tap when the detector consumed the event, the
                            // long press already fired, an exposure swipe is active, or more than
                            // one pointer is down.
                            if (gestureHandled || activity.isLongPressTriggered || activity.isExposureGestureActive || event.pointerCount > 1) {
                                // 手势已处理或有多指操作，跳过单击对焦
                                if (activity.isLongPressTriggered) {
                                    logger.log("Focus: Ignoring tap event because long press was triggered")
                                } else if (activity.isExposureGestureActive) {
                                    logger.log("Focus: Ignoring tap event because exposure gesture was active")
                                }
                            } else {
                                // 使用容器坐标进行对焦，让关键点函数自己处理坐标转换
                                val binding = activity.requireBinding()
                                val containerX = event.x
                                val containerY = event.y
                                
                                logger.log("Focus: Single tap detected at ($containerX, $containerY)")
                                
                                logger.log("Focus: handleTapEvent - input x:$containerX, y:$containerY")
                                // handleContainerTap reports whether a photo was captured. When it
                                // was, the double-tap, unlock and focus steps are all skipped, but
                                // the event is still consumed.
                                val photoCaptured = activity.handleContainerTap(containerY, true)
                                if (!photoCaptured) {
                                    // 对焦用的是容器坐标，让关键点函数内部处理坐标转换
                                    val containerWidth = binding.aspectRatioFrameLayout.width
                                    val containerHeight = binding.aspectRatioFrameLayout.height

                                    val tapNow = SystemClock.uptimeMillis()
                                    val dtMs = tapNow - activity.lastTapTime
                                    val dx = containerX - activity.lastTapX
                                    val dy = containerY - activity.lastTapY
                                    val slop = activity.doubleTapSlop.value.toFloat()
                                    // A double tap needs an earlier tap (lastTapTime 0 means
                                    // none), no more than doubleTapTimeout ms since that tap, and
                                    // a distance within doubleTapSlop. The distance is compared
                                    // squared: with a slop of 100, taps 60 and 80 px apart on the
                                    // two axes give 3600 + 6400 = 10000 and still qualify.
                                    val isDoubleTap = activity.lastTapTime != 0L &&
                                        dtMs <= activity.doubleTapTimeout.value.toLong() &&
                                        dx * dx + dy * dy <= slop * slop
                                    // The last-tap record is updated on every tap, so a third
                                    // quick tap is compared with the second one and can also count
                                    // as a double tap.
                                    activity.lastTapTime = tapNow
                                    activity.lastTapX = containerX
                                    activity.lastTapY = containerY

                                    val isManual = activity.isManualControlActive()
                                    if (isDoubleTap) {
                                        logger.log("Focus: Double tap detected, resetting manual controls")
                                        // 双击：气泡复位并重新显示待显示的文本
                                        binding.tooltipBubble.let { bubble ->
                                            bubble.resetState()
                                            val text = bubble.persistentText
                                            if (text != null) bubble.showPersistent(text, bubble.persistentIcon)
                                        }
                                        // 双击仅在手动模式下切回自动曝光
                                        if (isManual) {
                                            activity.switchToAutoExposure()
                                        }
                                    }

                                    // Manual focus parameters are reset on every tap, not only on
                                    // double taps.
                                    if (activity.isManualFocusMode) {
                                        logger.log("Focus: Tap detected while manual focus mode, resetting all parameters")
                                        activity.resetManualParameters()
                                    }

                                    logger.log("Focus: Container dimensions - width:$containerWidth, height:$containerHeight")

                                    // 检查是否需要解锁
                                    if (activity.isFocusLocked) {
                                        logger.log("Focus: Currently locked, unlocking...")
                                        // 执行解锁操作
                                        activity.camera?.let { cameraApi ->
                                            unlockExposureAndFocus(cameraApi)
                                            // The lock is cleared only when a camera object is
                                            // present. With camera null, isFocusLocked stays true
                                            // and the focus call below still runs.
                                            activity.setFocusLock(false) // 重置锁定状态
                                            logger.log("Focus: Exposure and focus unlocked")
                                            
                                            // 显示解锁提示
                                            activity.showUnlockHint()
                                        }
                                    }
                                    
                                    // 遥控拍照状态重置：屏幕触摸手动对焦时重置拍照状态
                                    if (activity.remoteFocusState == FocusState.AF_AE_LOCKED) {
                                        logger.log("Focus: Screen tap unlocking remote focus state")
                                        // Moving from locked to triggering lets the remote focus
                                        // flow start again after the user picks a new point on
                                        // screen.
                                        activity.remoteFocusState = FocusState.AF_AE_TRIGGERING
                                    }
                                    
                                    // Huawei 手机 tap 对焦时切换曝光模式到自动
                                    if (DeviceModelDetector.isBrand("huawei") && activity.isManualExposureEnabled()) {
                                        // Only on the brand checked here, and only while manual
                                        // exposure is enabled, does a tap focus also return
                                        // exposure to auto.
                                        logger.log("Focus: Huawei tap focus - switching exposure mode to auto")
                                        activity.switchToAutoExposure()
                                    }

                                    logger.log("Focus: Calling handleFocusAndExposureAtPoint with coordinates ($containerX, $containerY)")
                                    // 记录用户选择的对焦点
                                    activity.userFocusX = containerX
                                    // The stored point is in container coordinates, the same
                                    // values passed with the container's width and height to
                                    // handleFocusAndExposureAtPoint.
                                    activity.userFocusY = containerY
                                    logger.log("Focus: Recorded user selected focus point ($containerX, $containerY)")
                                    // 在该点对焦和测光
                                    activity.handleFocusAndExposureAtPoint(containerX, containerY, containerWidth, containerHeight, false)
                                }
                                shouldConsume = true
                            }
                            // This is cleared on every release after the test above has read it,
                            // so the next press starts without a triggered long press.
                            activity.isLongPressTriggered = false  // 重置长按标记
                        }
                        2 -> {
                            // 只处理单指移动，多指移动完全忽略，不影响长按功能
                            if (event.pointerCount == 1) {
                                val deltaX = Math.abs(event.x - activity.touchDownX)
                                val deltaY = Math.abs(event.y - activity.touchDownY)
                                val density = activity.resources.displayMetrics.density
                                // touchSlopDp is scaled by density, so 8 dp at density 2.75
                                // cancels the long press once either axis moves beyond 22 px. Each
                                // axis is tested separately rather than by straight-line distance.
                                val touchSlop = activity.touchSlopDp * density
                                
                                if (deltaX > touchSlop || deltaY > touchSlop) {
                                    logger.log("Focus: Touch moved beyond slop (deltaX=$deltaX, deltaY=$deltaY, slop=$touchSlop), cancelling long press")
                                    activity.cancelLongPress()
                                }
                            }
                        }
                        3 -> {
                            // A cancel drops the pending long press and its flag without any tap
                            // or focus action.
                            activity.cancelLongPress()
                            activity.isLongPressTriggered = false  // 重置长按标记
                        }
                    }
                }

                // 仅在手势被处理或对焦事件被处理时消费事件
                if (!gestureHandled && !shouldConsume) {
                    // An event counts as consumed only if the detector handled it or shouldConsume
                    // was set. Moves that pass the slop test therefore return false unless the
                    // detector took them.
                    false
                } else {
                    true
                }
            }
        }
    }
}
