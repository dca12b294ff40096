@file:JvmName("WatermarkSettingsContent2")

package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.model.watermark.WatermarkIcon
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType
import com.melravel.reefcolor.ui.watermark.PatternType

/** Counts a finished save, so the screen's effects keyed on the counter run again. */
internal fun bumpLoading(loadingCountState: MutableState<Int>) {
    loadingCountState.value = loadingCountState.value + 1
}

/** True when at least one local icon has a URL. */
internal fun hasCustomIcons(icons: SnapshotStateList<WatermarkIcon>): Boolean =
    icons.any { it.iconUrl.isNotBlank() }

/**
 * The default local watermark, turned on, with the first local icon as its pattern; the other
 * fields are the stored defaults.
 */
internal fun buildSettingsFromIcons(icons: SnapshotStateList<WatermarkIcon>): WatermarkSettings {
    val iconUrl = icons.firstOrNull { it.iconUrl.isNotBlank() }?.iconUrl
    return WatermarkSettings(
        true, FrameStyle.BOTTOM_BORDER, 0, 0, null, LayoutType.VERTICAL, -1,
        if (iconUrl != null) PatternType.CUSTOM_IMAGE else PatternType.NONE, iconUrl, "", emptySet()
    )
}

/** One line for the WM_STYLE_TRACE logs. */
internal fun describeSettings(settings: WatermarkSettings): String =
    "enabled=${settings.enabled} frame=${settings.frameStyle} layout=${settings.layoutType} " +
        "preset=${settings.framePresetCategoryIndex}/${settings.framePresetIndex} " +
        "thumb=${settings.framePresetThumbnailUrl} pattern=${settings.patternType} " +
        "params=${settings.parameters}"

/** One line for the WM_STYLE_TRACE logs; null when nothing is selected. */
internal fun describeParameter(parameter: WatermarkParameter?): String =
    if (parameter == null) {
        "null"
    } else {
        "borderStyle=${parameter.borderStyle} width=${parameter.designImageWidth} " +
            "texts=${parameter.customTexts.size} icon=${parameter.icon?.imageUrl}"
    }
