/*
 * Describes device traits such as screen, language, timezone and pixel ratio; only the browser
 * user agent is optional, defaulting to null.
 */
package com.melravel.reefcolor.model.request

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class DeferredDeeplinkFingerprint(
    val browser_ua: String? = null,
    val color_depth: Int,
    val cores: Int,
    val dpr: Double,
    val lang: String,
    val screen: String,
    val touch_points: Int,
    val tz: String,
)
