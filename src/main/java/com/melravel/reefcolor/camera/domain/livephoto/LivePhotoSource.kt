package com.melravel.reefcolor.camera.domain.livephoto

import android.net.Uri
import java.io.File

data class LivePhotoSource(
    val sourceUri: Uri,
    val originalPath: String?,
    val file: File,
    val displayName: String?,
    val mimeType: String?,
    val make: String?,
    val model: String?,
    val dateTime: String?,
    val xmp: String?,
) {
    /**
     * Make, model, display name and XMP are joined and lowercased. The first match in this order
     * wins, so text holding both "honor" and "huawei" gives HONOR.
     */
    val vendor: MotionPhotoReader.LivePhotoVendor = listOfNotNull(
        make,
        model,
        displayName,
        xmp,
    ).joinToString(" ").lowercase().let { identity ->
        when {
            identity.contains("honor") -> MotionPhotoReader.LivePhotoVendor.HONOR
            identity.contains("huawei") -> MotionPhotoReader.LivePhotoVendor.HUAWEI
            identity.contains("vivo") -> MotionPhotoReader.LivePhotoVendor.VIVO
            identity.contains("oppo") || identity.contains("oplus") -> MotionPhotoReader.LivePhotoVendor.OPPO
            // "mi " matches any word ending in "mi" followed by a space.
            identity.contains("xiaomi") || identity.contains("mi ") || identity.contains("redmi") -> MotionPhotoReader.LivePhotoVendor.XIAOMI
            identity.contains("samsung") -> MotionPhotoReader.LivePhotoVendor.SAMSUNG
            identity.contains("google") || identity.contains("pixel") -> MotionPhotoReader.LivePhotoVendor.GOOGLE
            else -> MotionPhotoReader.LivePhotoVendor.UNKNOWN
        }
    }

    /**
     * Uses the display name, or the file name if there is none, with only the last extension
     * removed.
     */
    fun baseName(): String {
        val raw = displayName ?: file.name
        return raw.substringBeforeLast('.', raw)
    }
}
