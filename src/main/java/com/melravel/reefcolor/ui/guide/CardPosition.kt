/*
 * Where a guide card is placed relative to its target view.
 */
package com.melravel.reefcolor.ui.guide

/**
 * 引导卡片相对目标视图的位置
 */
enum class CardPosition {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    AUTO
}
