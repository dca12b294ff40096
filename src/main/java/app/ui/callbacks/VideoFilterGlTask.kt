/*
 * Runs one of two jobs against a VideoFilterRenderer's state, chosen by mode. The release path
 * frees buffers, the OES texture and each renderer the owner holds, logging any exception instead
 * of throwing. The preprocessing path cancels any pending job and stores a fresh PreprocessJob on
 * the owner. It then starts frame extraction through a color preprocessor built on the owner's
 * effect pipeline. If that fails, it cancels and clears the pending job.
 */
package app.ui.callbacks

import android.opengl.GLES20
import app.logging.RenderRegistry
import app.preprocess.PreprocessJob
import app.video.VideoColorPreProcessor
import app.video.VideoFrameExtractor

/**
 * Runnable for owner. Mode 0 releases GL resources. Any other mode starts color preprocessing of
 * the video at owner.videoUri.
 */
class VideoFilterGlTask(
    val owner: VideoFilterRenderer,
    val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                try {
                    owner.releaseBuffers()
                    // Zero means no texture is held; resetting the id to 0 after deletion stops a
                    // second release from deleting it again.
                    if (owner.oesTextureId != 0) {
                        val textures = intArrayOf(owner.oesTextureId)
                        // GLES calls act on the current GL context, so this task must run on a
                        // thread where the owner's context is current.
                        GLES20.glDeleteTextures(1, textures, 0)
                        owner.oesTextureId = 0
                        RenderRegistry.logger.debug("OES texture deleted")
                    }
                    owner.oesRenderer.release()
                    owner.blendRenderer.release()
                    owner.secondBlendRenderer.release()
                    owner.textureRenderer.release()
                    owner.watermarkRenderer.releaseAll()
                    RenderRegistry.logger.debug("OpenGL resources released")
                } catch (e: Exception) {
                    RenderRegistry.logger.error("Error releasing OpenGL resources: ${e.message}")
                }
            }

            else -> {
                // Without a video path nothing starts, and any earlier pending job is left as it
                // is.
                val path = owner.videoUri ?: return
                try {
                    // The previous job is cancelled before it is replaced, so at most one job is
                    // stored on the owner.
                    owner.pendingConfig?.cancel()
                    RenderRegistry.logger.tag("VideoFilterGLSurfaceView")
                    RenderRegistry.logger.debug("Starting async color preprocessing for: $path")
                    val config = PreprocessJob()
                    // Stored before extraction starts, so if startExtraction throws, the catch
                    // block can still cancel this job through pendingConfig.
                    owner.pendingConfig = config
                    val extractor = VideoFrameExtractor(
                        context = owner.appContext,
                        videoPath = path,
                        preProcessor = VideoColorPreProcessor(
                            config = config,
                            effectPipeline = owner.effectPipeline,
                        ),
                    )
                    config.extractor = extractor
                    extractor.startExtraction()
                } catch (e: Exception) {
                    RenderRegistry.logger.tag("VideoFilterGLSurfaceView")
                    RenderRegistry.logger.error(e, "Error during color preprocessing: ${e.message}")
                    // The nested try keeps a failing cancel from escaping run; that failure is
                    // only logged.
                    try {
                        owner.pendingConfig?.cancel()
                        owner.pendingConfig = null
                    } catch (e2: Exception) {
                        RenderRegistry.logger.tag("VideoFilterGLSurfaceView")
                        RenderRegistry.logger.error(e2, "Error cleaning up after preprocessing failure")
                    }
                }
            }
        }
    }
}
