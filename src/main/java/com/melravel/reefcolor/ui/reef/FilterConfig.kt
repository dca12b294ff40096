/*
 * Holds SdkType, which names the rendering SDK a filter is drawn by.
 */
package com.melravel.reefcolor.ui.reef

object FilterConfig {
    /**
     * 滤镜由哪一个 SDK 渲染
     */
    enum class SdkType {
        KAPI,
        LUT,
        SENSE_AR
    }
}
