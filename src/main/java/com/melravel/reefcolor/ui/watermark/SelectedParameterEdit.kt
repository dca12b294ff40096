/*
 * Writes the chosen photo or video watermark parameter as Gson JSON and its source by enum name
 * into a preferences edit.
 */
package com.melravel.reefcolor.ui.watermark

import androidx.datastore.preferences.core.MutablePreferences
import com.melravel.reefcolor.model.watermark.WatermarkParameter

internal fun MutablePreferences.applySelectedParameter(
    isPhoto: Boolean,
    manager: WatermarkSettingsManager,
    selectedParameter: WatermarkParameter?,
    selectedSource: WatermarkSource?
) {
    val parameterKey = if (isPhoto) manager.photoParameterKey else manager.videoParameterKey
    val sourceKey = if (isPhoto) manager.photoSourceKey else manager.videoSourceKey
    // A null value removes its key instead of writing a placeholder, so later reads find it
    // absent.
    if (selectedParameter == null) {
        remove(parameterKey)
    } else {
        this[parameterKey] = manager.gson.toJson(selectedParameter)
    }
    if (selectedSource == null) {
        remove(sourceKey)
    } else {
        this[sourceKey] = selectedSource.name
    }
}
