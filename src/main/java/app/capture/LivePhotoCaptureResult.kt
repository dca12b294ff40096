/*
 * Immutable value describing one live photo capture; its URIs and thumbnail are nullable, so
 * readers must handle each being absent.
 */
package app.capture

import android.graphics.Bitmap
import com.melravel.reefcolor.camera.domain.model.LivePhotoOutputType

data class LivePhotoCaptureResult(
    val id: String,
    val outputType: LivePhotoOutputType,
    val motionPhotoUri: String?,
    val fallbackCoverUri: String?,
    val fallbackVideoUri: String?,
    val thumbnail: Bitmap?,
    val durationMs: Long,
    val createdAt: Long,
)
