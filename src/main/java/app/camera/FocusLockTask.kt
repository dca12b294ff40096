/*
 * Runs after tap-to-focus completes. It cancels CameraX focus and metering, then pushes Camera2
 * interop options that lock auto exposure and white balance, set AF to macro with an idle trigger,
 * and keep the control mode on auto. It uses two controls: the one passed in, for cancelling, and
 * camera.cameraControl read at run time, for the interop options. If the second one is null, only
 * the cancel happens.
 */
package app.camera

import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.util.Log
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.CameraControl
import app.device.MediaImageUtils
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl

/**
 * 对焦完成后锁定 AF、AE 与 AWB 的任务
 */
class FocusLockTask(private val focusX: Float, private val focusY: Float, private val cameraControl: CameraControl, private val camera: CameraXImpl) : Runnable {
    override fun run() {
        // 完全锁定对焦点处的 AF 和 AE
        MediaImageUtils.logDebugWithTag("CameraX", "Focus completed at point (${focusX}, ${focusY}), now completely locking AF and AE")
        // This call is outside the try, so an exception here escapes run().
        cameraControl.cancelFocusAndMetering()
        // 使用 Camera2CameraControl (Interop) 进行底层锁定
        try {
            camera.cameraControl?.let { currentControl ->
                val cameraControl2 = Camera2CameraControl.from(currentControl)

                val builder = CaptureRequestOptions.Builder()

                // 1. 锁定 AE
                builder.setCaptureRequestOption(CaptureRequest.CONTROL_AE_LOCK, true)

                // 2. 设置 AF 模式，失败时关闭 AF
                try {
                    builder.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_MACRO)
                } catch (e: Exception) {
                    builder.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF)
                }

                // 3. AF Trigger 设为 IDLE
                builder.setCaptureRequestOption(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)

                // 4. 锁定 AWB
                builder.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_LOCK, true)
                builder.setCaptureRequestOption(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)

                // All options are applied in one call. Exceptions from building or applying them
                // are caught below and logged only by message, without the stack trace.
                cameraControl2.setCaptureRequestOptions(builder.build())
                MediaImageUtils.logDebugWithTag("CameraX", "Exposure and focus locked via Camera2Interop")
            }
        } catch (e: Exception) {
            Log.e("CameraX", "Error locking exposure and focus: ${e.message}")
        }
    }
}
