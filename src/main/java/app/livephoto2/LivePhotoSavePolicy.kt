/*
 * Pairs a device brand with the live photo save format chosen for it and a free-text reason.
 */
package app.livephoto2

import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoDeviceBrand
import com.melravel.reefcolor.camera.domain.livephoto.LivePhotoSaveFormat

data class LivePhotoSavePolicy(
    val deviceBrand: LivePhotoDeviceBrand,
    val saveFormat: LivePhotoSaveFormat,
    val reason: String,
)
