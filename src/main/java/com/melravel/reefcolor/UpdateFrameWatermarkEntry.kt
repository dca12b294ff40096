package com.melravel.reefcolor

import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager

/**
 * 刷新水印入口状态（根据最新配置切换图标与颜色）
 * @param force 是否强制重新加载配置
 */
suspend fun MainActivity.updateFrameWatermarkEntry(
    force: Boolean,
    primaryColorInt: Int,
    secondaryColorInt: Int,
    idleColorInt: Int
) {
    val latestSettings = WatermarkSettingsManager(this).loadSettings(force)
    val iconRes = if (latestSettings.enabled) R.drawable.ic_watermark_filled else R.drawable.frame_watermark
    // 标记：用户是否手动启用水印
    val manualEnabled = isWatermarkManuallyEnabled()
    // The toggle state is the inverse of the manual-enable flag.
    setWatermarkToggleState(!manualEnabled)
    binding.ivFrameWatermark.setImageResource(iconRes)
    // 仅在由用户手动启用水印时，使用激活样式
    if (manualEnabled) {
        // With manual enable, the icon and text both use the activated style; otherwise the colours
        // follow the loaded settings.
        MainActivity.updateWatermarkUIOnly(
            binding.ivFrameWatermark,
            binding.tvFrameWatermark,
            true,
            primaryColorInt,
            secondaryColorInt
        )
    } else {
        MainActivity.updateWatermarkUIOnly(
            binding.ivFrameWatermark,
            binding.tvFrameWatermark,
            latestSettings.enabled,
            primaryColorInt,
            secondaryColorInt
        )
    }
}
