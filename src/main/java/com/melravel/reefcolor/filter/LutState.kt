package com.melravel.reefcolor.filter

/**
 * LUT 的解析状态
 */
enum class LutState {
    READY
}
