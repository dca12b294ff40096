/*
 * Immutable snapshot of one camera's zoom limits and physical-lens makeup. zoomRatioRange may be
 * null, and the lens lists are untyped.
 */
package app.camera3

import android.util.Range

data class CameraDetailedInfo(
    val maxDigitalZoom: Float,
    val isLogicalMultiCamera: Boolean,
    val physicalCameraCount: Int,
    val physicalCameraFocalLengths: List<Any>,
    val physicalCameraFOVs: List<Any>,
    val zoomRatioRange: Range<*>?,
    val hasUltraWide: Boolean,
    val hasTelephoto: Boolean
)
