package com.melravel.reefcolor.model.analytics

import com.google.gson.annotations.SerializedName

/**
 * 应用信息实体类
 *
 * 包含设备和版本信息
 */
data class AppInfo(
    @SerializedName("id")
    val id: String? = null,            // 设备 ID

    @SerializedName("platform")
    val platform: String? = null,       // 平台

    @SerializedName("brand")
    val brand: String? = null,          // 品牌

    @SerializedName("model")
    val model: String? = null,          // 型号

    @SerializedName("version")
    val version: String? = null,        // 版本

    @SerializedName("language")
    val language: String? = null,       // 语言代码

    @SerializedName("os_version")
    val osVersion: String? = null,      // 系统版本

    @SerializedName("os_language")
    val osLanguage: String? = null,     // 系统语言

    @SerializedName("os_env")
    val osEnv: String? = null,          // 设备环境

    @SerializedName("market_model")
    val marketModel: String? = null     // 市场型号
)
