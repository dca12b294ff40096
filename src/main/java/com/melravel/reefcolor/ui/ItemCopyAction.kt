/*
 * Acts as a function object that turns WatermarkSettings into a copy whose frame preset category
 * index, preset index and thumbnail URL are key1, key2 and armCode.
 */
package com.melravel.reefcolor.ui

import kotlin.Function1 as ValueCallback
import app.watermark.WatermarkSettings

class ItemCopyAction(
    val key1: Int,
    val key2: Int,
    val mode: Int,
    val armCode: String?,
) : ValueCallback<Any?, Any?> {
    /**
     * The argument must be WatermarkSettings, or the cast throws ClassCastException. The copy is
     * returned and the input is left unchanged.
     */
    override fun invoke(it: Any?): Any {
        return when (mode) {
            0 -> {
                val settings = it as WatermarkSettings
                settings.copy(framePresetCategoryIndex = key1, framePresetIndex = key2, framePresetThumbnailUrl = armCode)
            }
            else -> (it as WatermarkSettings).copy(framePresetCategoryIndex = key1, framePresetIndex = key2, framePresetThumbnailUrl = armCode)
        }
    }
}
