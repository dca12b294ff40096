/*
 * Returns a copy of the given WatermarkSettings with patternType and patternIconUrl replaced by
 * the constructor values. A null patternText sets the icon URL to null, and every updateKind gives
 * the same copy.
 */
package com.melravel.reefcolor.ui

import com.melravel.reefcolor.ui.watermark.PatternType
import app.watermark.WatermarkSettings

class PatternStyleUpdater(
    val patternType: PatternType,
    val patternText: String?,
    val updateKind: Int
): (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (updateKind) {
            0 -> {
                val state = value as WatermarkSettings
                state.copy(patternType = patternType, patternIconUrl = patternText)
            }
            else -> {
                val state = value as WatermarkSettings
                state.copy(patternType = patternType, patternIconUrl = patternText)
            }
        }
    }
}
