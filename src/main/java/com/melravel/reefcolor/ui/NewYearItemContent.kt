/*
 * Renders one card in the New Year preset list from the style at the given index, marking it
 * selected when that index equals selectedNewYearIndex.
 */
package com.melravel.reefcolor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.melravel.reefcolor.model.watermark.WatermarkFrameStyle
import com.melravel.reefcolor.model.watermark.WatermarkParameter

/**
 * 显示新年预设列表里边索引是 [index] 的 item 的内容。
 */
internal class NewYearItemContent(
    private val styles: List<WatermarkFrameStyle>,
    private val selectedNewYearIndex: Int,
    private val onStylePicked: (Int, Int, WatermarkParameter?, String?, String?) -> Unit,
    private val thumbnailWidthPx: Int
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val style = styles[index]
        // Labels are one-based, so index 0 shows Preset 1.
        val presetLabel = "Preset ${index + 1}"
        val isSelected = selectedNewYearIndex == index
        // The click handler is built from the picker callback, thumbnail width, index and style.
        val onClick = WatermarkFrameCallback(
            onStylePicked, thumbnailWidthPx, index, style
        )
        framePresetCard(
            title = presetLabel,
            thumbnailUrl = style.thumbnailUrl,
            isSelected = isSelected,
            onClick = onClick
        )
    }
}
