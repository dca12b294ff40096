/*
 * Picks the top tab after an image loads, writing into shared Compose state and then logging the
 * decision. Non-photos force top tab 2 with sub-tab 0. For photos, an already selected limit
 * parameter keeps the current tab; otherwise the last watermark source and the enabled flag choose
 * tab 0 or 1.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.MutableState
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import app.logging.RenderRegistry
import app.watermark.WatermarkSettings

internal suspend fun decideTopTab(
    hasImage: MutableState<Boolean>,
    isPhoto: MutableState<Boolean>,
    selectedTopTab: MutableState<Int>,
    selectedSubTab: MutableState<Int>,
    selectedLimitParameter: MutableState<Boolean>,
    lastSelectedTag: MutableState<WatermarkSource?>,
    hasLimit: Boolean,
    watermarkSettings1: MutableState<WatermarkSettings>
) {
    if (!hasImage.value) return
    if (!isPhoto.value) {
        // 非照片：顶部页签设为 2，子页签归零
        selectedTopTab.value = 2
        selectedSubTab.value = 0
        return
    }
    if (selectedLimitParameter.value) return

    // 显示限定页签时目标为 0，否则为 1；null 表示不切换
    val worth = when (lastSelectedTag.value) {
        null -> {
            // With no recorded source, an enabled watermark leaves the tab unchanged because worth
            // stays null.
            if (!watermarkSettings1.value.enabled) {
                if (hasLimit) 0 else 1
            } else null
        }
        // For example, a LIMIT source with hasLimit false gives tab 1.
        WatermarkSource.LIMIT -> {
            if (hasLimit) 0 else 1
        }
        else -> 1
    }
    if (worth != null) selectedTopTab.value = worth

    // Only the photo path reaches this log, since the earlier returns skip it.
    RenderRegistry.logger.setTag("WM_STYLE_TRACE")
    RenderRegistry.logger.log(
        "top-tab-decision isPhoto=%s enabled=%s source=%s showLimitTab=%s targetTab=%s selectedTopTab=%s",
        isPhoto.value,
        watermarkSettings1.value.enabled,
        lastSelectedTag.value,
        hasLimit,
        worth,
        selectedTopTab.value
    )
}
