/*
 * Renders one icon card in the pattern list and decides whether it is highlighted from the last
 * chosen pattern type and custom URL.
 */
package com.melravel.reefcolor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melravel.reefcolor.model.watermark.WatermarkIcon
import com.melravel.reefcolor.ui.watermark.PatternType

/**
 * 显示图案列表里边索引是 [index] 的 item 的内容。
 */
internal class PatternItemContent(
    private val icons: SnapshotStateList<WatermarkIcon>,
    private val isSelectedIconMode: Boolean,
    private val lastSelectedPatternType: PatternType,
    private val lastSelectedCustomUrl: String,
    private val onTypeSelectedChanged: (PatternType) -> Unit,
    private val onImageSelectedChanged: (String) -> Unit
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        val icon = icons[index]
        // A blank URL marks the default entry, which is the one matched by PatternType.NONE.
        val isDefault = icon.iconUrl.isBlank()
        // Nothing is highlighted outside icon mode. In icon mode, the default entry is selected
        // for NONE, and an entry is selected under CUSTOM_IMAGE only when its URL equals
        // lastSelectedCustomUrl. So an empty lastSelectedCustomUrl under CUSTOM_IMAGE also matches
        // an empty-URL default entry.
        val isSelected = isSelectedIconMode && (
                (lastSelectedPatternType == PatternType.NONE && isDefault) || (
                        (lastSelectedPatternType == PatternType.CUSTOM_IMAGE) && (
                                lastSelectedCustomUrl == icon.iconUrl
                                )
                        )
                )
        val onClick = WatermarkIconSelector(
            isDefault, onTypeSelectedChanged, onImageSelectedChanged, icon
        )
        patternIconCard(onClick, icon.iconUrl, isSelected)
    }
}
