/*
 * Holds one firmware release's version, download and notice links, update flags and update dialog
 * text.
 */
package com.melravel.reefcolor.model.entity

data class FirmwareInfo(
    /**
     * 是否强制更新
     */
    val `is_force`: Boolean,
    /**
     * 是否建议更新
     */
    val `is_suggest`: Boolean,
    /**
     * 更新说明链接
     */
    val `notice_url`: String,
    /**
     * 固件版本
     */
    val `version`: String,
    /**
     * 固件下载链接
     */
    val `url`: String,
    /**
     * 更新弹窗页面标题
     */
    val `title`: String,
    /**
     * 更新日志
     */
    val `describe`: String
)
