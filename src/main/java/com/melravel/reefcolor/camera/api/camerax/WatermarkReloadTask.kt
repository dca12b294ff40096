package com.melravel.reefcolor.camera.api.camerax

import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import kotlinx.coroutines.CoroutineScope

/**
 * Reloads the effect's watermark off the render thread; see requestWatermarkReload.
 */
class WatermarkReloadTask(
    private val settingsManager: WatermarkSettingsManager,
    private val processor: CameraEffectProcessor,
    private val force: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        processor.requestWatermarkReload(settingsManager, force)
    }
}
