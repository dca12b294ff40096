/*
 * Returns null for any index of the pattern icon list, though a non-Int or out-of-range index
 * throws first.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melravel.reefcolor.model.watermark.WatermarkIcon

/**
 * 读取列表索引 [index] 的元素；内容类型为 null。
 */
private class PatternItemKey(
    private val icons: SnapshotStateList<WatermarkIcon>
) : (Any) -> Any? {
    override fun invoke(index: Any): Any? {
        icons[(index as Int)]
        return null
    }
}
