package com.melravel.reefcolor.ui

import androidx.compose.ui.graphics.Color

/**
 * Ten Compose colors for the settings screen. As a data class, two instances are equal only when
 * all ten colors match, and toString gives "SettingsColors(background=..., ..., inactiveTrack=...)"
 * in field order.
 */
data class SettingsColors(
    val background: Color,
    val cardBackground: Color,
    val titleText: Color,
    val primaryText: Color,
    val secondaryText: Color,
    val divider: Color,
    val backIcon: Color,
    val checkIcon: Color,
    val accent: Color,
    val inactiveTrack: Color
)
