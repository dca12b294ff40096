/*
 * Describes one picked photo and derives, from its metadata, the vendor that the live photo
 * resolvers key on.
 */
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
     * Make, model, display name and XMP are joined and lowercased, and the first matching branch
     * wins, so make HUAWEI with a model containing honor gives HONOR. Because it is declared in
     * the body, it stays out of equals, hashCode and copy's parameters.
     */
    val vendor: LivePhotoDeviceBrand = listOfNotNull(
        make,
        model,
        displayName,
        xmp,
    ).joinToString(" ").lowercase().let { identity ->
        when {
            identity.contains("honor") -> LivePhotoDeviceBrand.HONOR
            identity.contains("huawei") -> LivePhotoDeviceBrand.HUAWEI
            identity.contains("vivo") -> LivePhotoDeviceBrand.VIVO
            identity.contains("oppo") || identity.contains("oplus") -> LivePhotoDeviceBrand.OPPO
            identity.contains("xiaomi") || identity.contains("mi ") || identity.contains("redmi") -> LivePhotoDeviceBrand.XIAOMI
            identity.contains("samsung") -> LivePhotoDeviceBrand.SAMSUNG
            identity.contains("google") || identity.contains("pixel") -> LivePhotoDeviceBrand.GOOGLE
            else -> LivePhotoDeviceBrand.UNKNOWN
        }
    }

    /**
     * Drops only the last extension, so IMG_1.live.jpg gives IMG_1.live, and a name without a dot
     * stays whole.
     */
    fun baseName(): String {
        val raw = displayName ?: file.name
        return raw.substringBeforeLast('.', raw)
    }
}
