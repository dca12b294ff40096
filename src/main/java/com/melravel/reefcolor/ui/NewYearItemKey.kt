/*
 * Returns null for every index, but a non-Int key or an index past the list end throws first.
 */
package com.melravel.reefcolor.ui

import com.melravel.reefcolor.model.watermark.WatermarkFrameStyle

/**
 * 读取列表索引 [index] 的元素；内容类型为 null。
 */
private class NewYearItemKey(
    private val styles: List<WatermarkFrameStyle>
) : (Any) -> Any? {
    override fun invoke(index: Any): Any? {
        styles[(index as Int)]
        return null
    }
}
