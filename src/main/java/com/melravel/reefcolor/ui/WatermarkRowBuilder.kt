/*
 * Adds one lazy list item per watermark in the category to the LazyListScope it receives. Each
 * item is rendered by NewYearItemContent with its index, plus the shared selected index, click
 * callback and style count. An empty watermark list adds no items.
 */
package com.melravel.reefcolor.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import com.melravel.reefcolor.model.watermark.WatermarkCategory
import com.melravel.reefcolor.model.watermark.WatermarkParameter

class WatermarkRowBuilder(
    val category: WatermarkCategory,
    val selectedIndex: Int,
    val itemContent: (Any?, Any?, Any?, Any?, Any?) -> Any?,
    val styleCount: Int
): (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val scope = value as LazyListScope
        val watermarks = category.watermarkList
        scope.itemsIndexed(watermarks) { index, _ ->
            with(NewYearItemContent(watermarks, selectedIndex, itemContent as (Int, Int, WatermarkParameter?, String?, String?) -> Unit, styleCount)) { Content(index) }
        }
        return Unit
    }
}
