/*
 * Holds a region code that a ProviderFactory computes lazily on the first getRegionCode call. The
 * value is then cast to String, so a non-String value throws at that call. Loading the object also
 * runs a Samsung sales-code check.
 */
package com.melravel.reefcolor

import app.device.DeviceModelDetector
import app.layout.ProviderFactory

/**
 * 地区信息
 */
object RegionInfo {

    init {
        // Samsung CSC（Country Specific Code）判断，结果未使用
        if (DeviceModelDetector.isBrand("samsung")) {
            val salescode = DeviceModelDetector.getSystemProperty("ro.csc.sales_code") ?: ""
            if (!salescode.equals("CHN", ignoreCase = true)) {
                salescode.equals("CHC", ignoreCase = true)
            }
        }
    }

    /**
     * 延迟初始化地区信息（按需初始化）
     */
    private val regionCode: Lazy<Any?> = lazy(ProviderFactory(22))

    /**
     * 获取地区标识（首次调用时初始化）
     */
    fun getRegionCode(): String = regionCode.value as String

}
