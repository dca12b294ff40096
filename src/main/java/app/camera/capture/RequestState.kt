/*
 * Mutable holder for the exposure, focus, white balance, color correction, flash, torch, zoom,
 * video and frame-rate settings of a capture request. aeLock and mirror are declared in the body,
 * so they start false and the data-class equals, hashCode, copy and toString ignore them.
 */
package app.camera.capture

import android.graphics.Rect
import android.hardware.camera2.params.RggbChannelVector
import android.util.Range
import com.melravel.reefcolor.camera.CameraApi

internal data class RequestState(
    var aeMode: Int,
    var exposureTimeNs: Long?,
    var sensitivity: Int?,
    var exposureCompensation: Int,
    var afMode: Int,
    var focusDistance: Float?,
    var awbMode: Int,
    var colorCorrectionGains: RggbChannelVector?,
    var colorCorrectionMode: Int,
    var flashMode: CameraApi.FlashMode,
    var isTorchOn: Boolean,
    var zoomRect: Rect?,
    var zoomRatio: Float?,
    var isVideoMode: Boolean,
    var targetFpsRange: Range<Int>?
) {
    var aeLock: Boolean = false
    var mirror: Boolean = false
}
