/*
 * Handles watermark settings loaded in the editor. It logs all four arguments under the
 * WM_STYLE_TRACE tag, then copies settings.enabled into the photo state or the video state
 * depending on isPhoto. Parameter and source are only logged.
 */
package app.ui.callbacks

import androidx.compose.runtime.MutableState
import app.logging.RenderRegistry
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.reef.setVideoWatermarkEnabled
import com.melravel.reefcolor.ui.reef.setPhotoWatermarkEnabled
import com.melravel.reefcolor.ui.watermark.WatermarkSource

class WatermarkSettingsHandler(
    val photoSetting: MutableState<Boolean>,
    val videoSetting: MutableState<Boolean>,
) : (Boolean, WatermarkSettings, WatermarkParameter?, WatermarkSource?) -> Unit {
    override fun invoke(
        isPhoto: Boolean,
        settings: WatermarkSettings,
        parameter: WatermarkParameter?,
        source: WatermarkSource?,
    ) {
        RenderRegistry.logger.tag("WM_STYLE_TRACE")
        RenderRegistry.logger.debug(
            "editor-on-settings-loaded isPhoto=%s settings=%s source=%s parameter=%s",
            isPhoto,
            settings,
            source,
            parameter,
        )
        // Only one of the two states changes per call; the other keeps its current value.
        if (isPhoto) {
            setPhotoWatermarkEnabled(photoSetting, settings.enabled)
        } else {
            setVideoWatermarkEnabled(videoSetting, settings.enabled)
        }
    }
}
