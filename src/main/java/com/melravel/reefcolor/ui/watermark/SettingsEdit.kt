/*
 * Writes a prebuilt settings JSON string under the manager's photo or video settings key,
 * replacing any earlier value.
 */
package com.melravel.reefcolor.ui.watermark

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.applySettingsJson(
    isPhoto: Boolean,
    manager: WatermarkSettingsManager,
    settingsJson: String
) {
    val key = if (isPhoto) manager.photoSettingsKey else manager.videoSettingsKey
    this[key] = settingsJson
}
