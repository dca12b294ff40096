/*
 * Holds the mutable manual camera-control values as var fields, so the instance is edited in
 * place. Only flashMode must be given at construction; the modes default to auto and the nullable
 * values to null. CaptureResultCallback writes lastUsedExposureTimeNs and lastUsedSensitivity into
 * the instance held by camera.stateManager while aeMode is ON.
 */
package app.camera

import android.hardware.camera2.CameraMetadata.COLOR_CORRECTION_MODE_FAST
import android.hardware.camera2.CameraMetadata.CONTROL_AE_MODE_ON
import android.hardware.camera2.CameraMetadata.CONTROL_AF_MODE_AUTO
import android.hardware.camera2.CameraMetadata.CONTROL_AWB_MODE_AUTO
import android.hardware.camera2.params.RggbChannelVector
import com.melravel.reefcolor.camera.CameraApi

data class ManualControlState(
    var aeMode: Int = CONTROL_AE_MODE_ON,
    var exposureTimeNs: Long? = null,
    var sensitivity: Int? = null,
    var afMode: Int = CONTROL_AF_MODE_AUTO,
    var focusDistance: Float? = null,
    var awbMode: Int = CONTROL_AWB_MODE_AUTO,
    var colorCorrectionMode: Int = COLOR_CORRECTION_MODE_FAST,
    var colorCorrectionGains: RggbChannelVector? = null,
    var flashMode: CameraApi.FlashMode,
    var isVideoMode: Boolean = false,
    var isTorchOn: Boolean = false,
    var lastUsedExposureTimeNs: Long? = null,
    var lastUsedSensitivity: Int? = null,
    var isCapturingForFlash: Boolean = false,
)
