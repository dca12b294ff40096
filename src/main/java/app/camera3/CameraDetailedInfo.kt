/*
 * Immutable snapshot of one camera's zoom limits and physical-lens makeup. zoomRatioRange may be
 * null; the lens lists hold equivalent focal lengths and FOVs.
 */
package app.camera3

import android.util.Range

data class CameraDetailedInfo(
    val maxDigitalZoom: Float,
    val isLogicalMultiCamera: Boolean,
    val physicalCameraCount: Int,
    val physicalCameraFocalLengths: List<Float>,
    val physicalCameraFOVs: List<Float>,
    val zoomRatioRange: Range<Float>?,
    val hasUltraWide: Boolean,
    val hasTelephoto: Boolean
)
