package com.melravel.reefcolor.utils

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import com.melravel.reefcolor.ui.watermark.ParameterType
import com.melravel.reefcolor.ui.watermark.WatermarkHelper
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsScope
import com.melravel.reefcolor.ui.watermark.WatermarkSource
import com.melravel.reefcolor.ui.watermark.buildExifText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.device.WatermarkRenderer as GlWatermarkProgram
import app.logging.RenderRegistry

/**
 * Draws the editor's watermark over the GL preview: the pattern icon over a video, or the framed
 * watermark of the photo. The watermark bitmap is made off the GL thread from the EDITOR settings;
 * the setup calls, made on the GL thread each frame, draw the last one made.
 */
class WatermarkRenderer(val context: Context) {

    private val manager = WatermarkSettingsManager(context, WatermarkSettingsScope.EDITOR)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var program: GlWatermarkProgram? = null
    private var textureId = 0
    private var uploaded: Bitmap? = null

    @Volatile
    private var bitmap: Bitmap? = null

    /** What the current bitmap was made for; null makes the next setup call load again. */
    @Volatile
    private var loadedKey: Any? = null
    private var loadJob: Job? = null

    fun setupVideoWatermark(
        videoWidth: Int,
        videoHeight: Int,
        rotation: Int,
        viewportLeft: Int,
        viewportTop: Int,
        viewportWidth: Int,
        viewportHeight: Int,
    ) {
        load(VIDEO_KEY) {
            // The video watermark is the pattern icon alone; a disabled one gives null.
            if (watermarkSettingsAction(manager).enabled) {
                WatermarkHelper.loadEditorVideoWatermarkBitmap(context)
            } else {
                null
            }
        }
        val watermark = bitmap ?: return
        val texture = upload(watermark)
        blended {
            programOf().drawWatermark(
                texture, watermark, rotation, videoWidth, videoHeight,
                viewportLeft, viewportTop, viewportWidth, viewportHeight,
            )
        }
    }

    fun setupEditorPhotoOverlay(
        imagePath: String?,
        sourceBitmap: Bitmap?,
        imageDrawWidth: Int,
        imageDrawHeight: Int,
        imageDrawLeft: Int,
        imageDrawTop: Int,
        canvasWidth: Int,
        canvasHeight: Int,
    ) {
        val source = sourceBitmap?.takeIf { !it.isRecycled } ?: return
        load(imagePath ?: source) {
            val (settings, selected) = drawEditorPhotoOverlayAction(manager)
            val parameter = selected.first
            val watermarkSource = selected.second
            if (!settings.enabled || parameter == null || watermarkSource == null) {
                null
            } else {
                // As in applyPhotoWatermark, a local watermark listing PARAMETER shows the EXIF text.
                val lensText = if (watermarkSource == WatermarkSource.LOCAL &&
                    settings.parameters.contains(ParameterType.PARAMETER)
                ) buildExifText(imagePath) else null
                overlayBitmapAction(
                    this, parameter, source, source.width, source.height, watermarkSource, lensText,
                )
            }
        }
        val watermark = bitmap ?: return
        if (imageDrawWidth <= 0 || imageDrawHeight <= 0) return
        // The framed photo is fitted inside the drawn image area, keeping its aspect ratio.
        val scale = minOf(
            imageDrawWidth.toFloat() / watermark.width,
            imageDrawHeight.toFloat() / watermark.height,
        )
        val width = (watermark.width * scale).toInt()
        val height = (watermark.height * scale).toInt()
        val left = imageDrawLeft + (imageDrawWidth - width) / 2
        val top = imageDrawTop + (imageDrawHeight - height) / 2
        val texture = upload(watermark)
        blended {
            programOf().drawWatermark(
                texture, watermark, 0, imageDrawWidth, imageDrawHeight,
                0, 0, canvasWidth, canvasHeight,
                left, top, width, height,
            )
        }
    }

    /** Makes the next setup call read the settings again, after they were saved. */
    fun refresh() {
        loadedKey = null
    }

    /** Drops the bitmap of the previous image; a new image has been loaded. */
    fun reset() {
        loadJob?.cancel()
        loadedKey = null
        bitmap = null
    }

    /** Frees the texture and the program; must run on the GL thread. */
    fun releaseAll() {
        reset()
        scope.cancel()
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            textureId = 0
        }
        uploaded = null
        program?.let { GLES20.glDeleteProgram(it.program) }
        program = null
    }

    private fun load(key: Any, make: suspend () -> Bitmap?) {
        if (loadedKey == key) return
        loadedKey = key
        loadJob?.cancel()
        loadJob = scope.launch {
            val made = try {
                make()
            } catch (e: Exception) {
                RenderRegistry.logger.error("Failed to make the watermark overlay: ${e.message}")
                null
            }
            if (isActive && loadedKey == key) bitmap = made
        }
    }

    private fun programOf(): GlWatermarkProgram =
        program ?: GlWatermarkProgram().also { program = it }

    private fun upload(watermark: Bitmap): Int {
        if (textureId != 0 && uploaded === watermark) return textureId
        if (textureId == 0) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            textureId = ids[0]
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, watermark, 0)
        uploaded = watermark
        return textureId
    }

    private inline fun blended(draw: () -> Unit) {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        draw()
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    private companion object {
        const val VIDEO_KEY = "video"
    }
}
