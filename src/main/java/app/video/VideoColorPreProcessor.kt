package app.video

import app.device.EffectHelper
import app.logging.RenderRegistry
import app.preprocess.PreprocessJob
import java.nio.ByteBuffer

/**
 * Feeds sampled video frames to the engine's colour-correction measurement, and applies the
 * measured correction once extraction succeeds.
 */
class VideoColorPreProcessor(
    val config: PreprocessJob,
    val effectPipeline: EffectHelper?,
) : VideoFrameExtractor.Callback {

    fun processFrame(rgba: ByteBuffer, width: Int, height: Int) {
        effectPipeline?.engine?.preProcessColorCorrect(rgba, width, height, 4, 0f)
    }

    override fun onProgress(progress: Float) {
        RenderRegistry.helper.debug("Color preprocessing progress: $progress")
    }

    override fun onResult(code: Int, message: String) {
        if (code == 0 && !config.cancelled) {
            effectPipeline?.engine?.updateColorCorrect()
            RenderRegistry.helper.debug("Color preprocessing finished: $message")
        } else {
            RenderRegistry.helper.warn("Color preprocessing ended with code $code: $message")
        }
    }
}
