/*
 * Maps fill-light mode 0, 1 or 2 to its tooltip text and shows it in the bubble; any other mode
 * shows no tooltip.
 */
package com.melravel.reefcolor

import com.melravel.reefcolor.widget.TooltipBubbleView

/**
 * 根据补光模式显示提示气泡
 */
fun MainActivity.openZoomFillLightSettingsPopupDirect(mode: Int) {
    // 显示提示气泡
    val tooltipResId = when (mode) {
        0 -> R.string.tooltip_zoom_fill_light_off
        1 -> R.string.tooltip_zoom_fill_light_auto
        2 -> R.string.tooltip_zoom_fill_light_fixed
        else -> null
    }

    if (tooltipResId != null) {
        binding.tooltipBubble.show(getString(tooltipResId))
    }
}
