package com.melravel.reefcolor.ui

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The dark surface under the watermark settings screen, for [WatermarkSettingsContent]. */
@Composable
fun WatermarkSettingsSurface(content: @Composable () -> Unit) {
    Surface(color = Color(ThemeColors.darkSurface.toULong()), content = content)
}
