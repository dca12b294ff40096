/*
 * Holds a recording quality, an optional Size and a source string.
 */
package com.melravel.reefcolor.camera.api.camerax

import android.util.Size

data class BoundRecordingResult(
    val quality: CameraXImpl.BoundRecordingQuality,
    val size: Size?,
    val source: String,
)
