/*
 * Turns one remote command byte into an action on the connected device's listener, mostly a named
 * key string passed to dispatchRemoteKey. A few codes do something else: they call
 * handlePhotoEvent, start or stop continuous zoom, or only log. Only the flash-light and
 * supplement-light level codes pass the value byte on; every other branch ignores it. Every keyed
 * branch first needs both connectedDevice and listener to be non-null and silently does nothing
 * otherwise. The debug log line still runs in that case.
 */
package com.melravel.reefcolor.utils

import app.logging.RenderRegistry

/**
 * 核心协议解析 - 处理远程命令
 * 纯协议路由：只根据cmdId和cmdReq解析Value，通过dispatchRemoteKey转发给回调
 * 不做UI层判断，所有UI逻辑由回调决定
 */
internal fun RemoteControlManager.handleRemoteCommand(command: Byte, value: Byte) {
    // Byte.toString(16) keeps the sign, so a byte above 0x7F logs as negative hex. For example,
    // 0x81 is logged as "-7f".
    logState("recv cmd = ${command.toString(16)}")

    // toInt sign-extends the byte, so codes 0x80 to 0xFF become negative ints that match no branch
    // and fall through to else.
    when (command.toInt()) {
        0 -> {
            RenderRegistry.helper.tag("RemoteControlManager")
            // The address is read with a safe call, so with no connected device this logs "null"
            // and the block below is skipped.
            RenderRegistry.helper.debug("Remote: Move right from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("MOVE_RIGHT", device)
            }
        }
        1 -> {
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Move left from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("MOVE_LEFT", device)
            }
        }
        2 -> {
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Take photo from device ${connectedDevice?.address}")
            // Unlike the other branches, taking a photo does not send a key string. It hands the
            // device straight to the listener's handlePhotoEvent.
            connectedDevice?.let { device ->
                listener?.let { globalDeviceConnectionManager ->
                    // 调用handlePhotoEvent处理拍照逻辑
                    globalDeviceConnectionManager.handlePhotoEvent(device)
                }
            }
        }
        7 -> {
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Open camera from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("OPEN_CAMERA", device)
            }
        }
        8 -> {
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Screen on and open camera from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("SCREEN_ON_OPEN_CAMERA", device)
            }
        }
        5 -> {
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Back to home from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("BACK_TO_HOME", device)
            }
        }
        6 -> {
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Lock screen from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("LOCK_SCREEN", device)
            }
        }
        // Press (4) and release (3) are separate codes, so the listener sees two events for one
        // shutter click and must pair them itself.
        4 -> {
            // 快门按下事件
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Shutter press from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("SHUTTER_PRESS", device)
            }
        }
        3 -> {
            // 快门释放事件
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Shutter release from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("SHUTTER_RELEASE", device)
            }
        }
        // Code 32 is decimal here, not 0x32. All case labels in this when are decimal ints
        // compared against the sign-extended byte.
        32 -> {
            // 切换前后摄事件
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Switch camera from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("CAMERA_SWITCH", device)
            }
        }
        19 -> {
            // 快速放大
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Zoom in fast from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("ZOOM_IN_FAST", device)
            }
        }
        16 -> {
            // 放大到最小分辨率
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Zoom in to minimum resolution from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("ZOOM_IN_SIGN", device)
            }
        }
        24 -> {
            // 快速缩小
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Zoom out fast from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("ZOOM_OUT_FAST", device)
            }
        }
        21 -> {
            // 缩小到最小分辨率
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Zoom out to minimum resolution from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("ZOOM_OUT_SIGN", device)
            }
        }
        26 -> {
            // 开始连续放大点击
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Zoom in (continuous) from device ${connectedDevice?.address}")
            // startZoomIn runs whether or not connectedDevice is null, because this branch has no
            // device check, unlike the keyed branches.
            startZoomIn()
        }
        // Code 20 starts the same zoom-in as 26 with no log line, so both codes reach identical
        // behaviour.
        20 -> {
            // 开始连续放大（不记录日志）
            startZoomIn()
        }
        27 -> {
            // 开始连续缩小点击
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Zoom out (continuous) from device ${connectedDevice?.address}")
            startZoomOut()
        }
        // Code 25 mirrors 27 in the same way, starting zoom-out without logging.
        25 -> {
            // 开始连续缩小（不记录日志）
            startZoomOut()
        }
        // Codes 46 and 47 are treated identically and both produce CAMERA_FOCUS_DOWN.
        46,
        47 -> {
            // 相机聚焦 - 半按
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Camera focus down - half press from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("CAMERA_FOCUS_DOWN", device)
            }
        }
        33 -> {
            // 相机聚焦 - 释放
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Camera focus up - release from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("CAMERA_FOCUS_UP", device)
            }
        }
        // Codes 17 and 22 both end continuous zoom in either direction, whichever is running.
        17,
        22 -> {
            // 停止连续缩放
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Stop continuous zoom from device ${connectedDevice?.address}")
            // Both jobs are cancelled regardless of which one is active. The safe call makes this
            // a no-op when a job reference is already null, so a stop with no zoom running is
            // harmless.
            zoomInJob?.cancel()
            zoomOutJob?.cancel()
            // Clearing the references after cancel leaves no handle to a cancelled job.
            // Cancellation is cooperative, so a running loop ends at its next delay rather than
            // instantly.
            zoomInJob = null
            zoomOutJob = null
            // The ZOOM_STOP key is sent only after the jobs are cancelled, and unlike the cancel
            // it needs a connected device and a listener.
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("ZOOM_STOP", device)
            }
        }
        41 -> {
            // 视频暂停/恢复事件
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Video pause/resume from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("VIDEO_PAUSE", device)
            }
        }
        42 -> {
            // 视频截图事件
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Video screenshot from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("VIDEO_SCREENSHOT", device)
            }
        }
        38 -> {
            // 补光灯亮度增加
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Flash light add from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("FLASH_LIGHT_ADD", device)
            }
        }
        39 -> {
            // 补光灯亮度减少
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Flash light sub from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("FLASH_LIGHT_SUB", device)
            }
        }
        40 -> {
            // 补光灯亮度设置 - 由UI层根据value更新状态
            RenderRegistry.helper.tag("RemoteControlManager")
            // The raw signed byte is logged and forwarded unchanged, so 0xC8 arrives as -56. The
            // listener must mask it with and 0xFF if it wants 0 to 255.
            RenderRegistry.helper.debug("Remote: Flash light level: $value from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("FLASH_LIGHT_LEVEL", device, value)
            }
        }
        34 -> {
            // 辅助灯亮度增加
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Supplement light add from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("SUPPLE_LIGHT_ADD", device)
            }
        }
        35 -> {
            // 辅助灯亮度减少
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Supplement light sub from device ${connectedDevice?.address}")
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("SUPPLE_LIGHT_SUB", device)
            }
        }
        36 -> {
            // 辅助灯亮度设置 - 由UI层根据value更新状态
            RenderRegistry.helper.tag("RemoteControlManager")
            RenderRegistry.helper.debug("Remote: Supplement light level: $value from device ${connectedDevice?.address}")
            // The same signed-byte rule applies to the supplement-light level as to the
            // flash-light level above.
            connectedDevice?.let { device ->
                listener?.dispatchRemoteKey("SUPPLE_LIGHT_LEVEL", device, value)
            }
        }
        65 -> {
            // 补光灯开关已经由DeviceProtocolManager处理，这里只记录日志，不重复处理UI
            RenderRegistry.helper.tag("RemoteControlManager")
            // Code 65 is recognised only to keep it out of the else branch. No listener call is
            // made for it here.
            RenderRegistry.helper.debug("Flash light independent switch state handled by DeviceProtocolManager")
        }
        else -> {
            // Uses i rather than debug, so unknown codes stand out. A sign-extended byte such as
            // 0x81 is printed as "0x-7F".
            RenderRegistry.helper.i("Unhandled remote command: 0x${command.toString(16).uppercase()}")
        }
    }
}
