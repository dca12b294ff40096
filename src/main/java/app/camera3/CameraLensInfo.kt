/*
 * Immutable description of one selectable lens: its identity, facing, optics, sensor size, zoom
 * limits and type. isHidden, minZoomRatio and maxZoomRatio default to false and 0 when omitted.
 */
package app.camera3

import com.melravel.reefcolor.camera.domain.usecase.LensType

data class CameraLensInfo(
    val id: String,
    val lensFacing: Int,
    val focalLength: Float,
    val displayName: String,
    val zoomRatio: Float,
    val isMainCamera: Boolean,
    val sensorWidth: Float,
    val sensorHeight: Float,
    val equivalentFocalLength: Float,
    val lensType: LensType,
    val isPhysicalCamera: Boolean,
    val isHidden: Boolean = false,
    val minZoomRatio: Float = 0f,
    val maxZoomRatio: Float = 0f
)
