/*
 * Builds a watermark preview bitmap in four steps. It first rewrites the parameters: live time and
 * lens text replace placeholders, and a title custom text is promoted to melravelText. It then
 * picks a base image: a private copy of the given bitmap, else a URL load, else a resource decode.
 * Next it creates an output canvas enlarged by scaled insets. Layers are painted in this order:
 * background color, background image, base image (or a cleared hole), foreground, icon, then text,
 * so later layers cover earlier ones. One scale factor, output width over design width, converts
 * every design-space position to pixels.
 */
package com.melravel.reefcolor.ui.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import androidx.core.graphics.createBitmap
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import geometry.InsetRect
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Runs on the Default dispatcher and returns null only when no base bitmap can be obtained;
 * exceptions from drawing propagate to the caller.
 */
suspend fun renderPreview(
    parameter: WatermarkParameter,
    useCurrentTime: Boolean,
    lensText: String? = null,
    baseBitmap: Bitmap?,
    baseImageUrl: String? = null,
    context: Context,
    baseResId: Int = 0,
    // Optional: constrain final bitmap to these dimensions
    targetWidth: Int? = null,
    targetHeight: Int? = null,
    drawBackgroundImage: Boolean = true,
    drawAnnotation: Boolean = true,
): Bitmap? = withContext(Dispatchers.Default) {
    // Both are declared outside the try so the finally block can reach the internal copy.
    var resultBitmap: Bitmap? = null
    var safeBitmap: Bitmap? = null

    try {
        var showcaseParams = parameter

        // Apply current time/lens overrides to produce dynamic showcase preview
        if (useCurrentTime) {
            // Uses the device default locale and includes seconds, so the displayed time differs
            // in format from the placeholder it replaces.
            val nowStr =
                java.text
                    .SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                    .format(java.util.Date())

            // A null isSubText counts as main text. The colour of the first such text is reused
            // for every replaced placeholder.
            val selectedCustomText = showcaseParams.customTexts.firstOrNull { it.isSubText != true }
            val selectedColor = selectedCustomText?.textColor

            val newCustomTexts = showcaseParams.customTexts.map { ct ->
                when {
                    // Only texts still exactly equal to a placeholder are rewritten, so
                    // user-edited texts are kept. The lens placeholder is rewritten only when
                    // lensText is supplied.
                    ct.text == "2026-01-26 10:30" -> ct.copy(
                        text = nowStr,
                        textColor = selectedColor ?: ct.textColor
                    )

                    ct.text == "70mm f/2.6 1/210s ISO72" && lensText != null -> ct.copy(
                        text = lensText,
                        textColor = selectedColor ?: ct.textColor
                    )

                    else -> ct
                }
            }
            // Applies the same placeholder and colour rules to the dedicated time and lens fields.
            val newTimeText = showcaseParams.timeText?.let {
                if (it.text == "2026-01-26 10:30") it.copy(
                    text = nowStr,
                    textColor = selectedColor ?: it.textColor
                ) else it
            }
            val newLenText = showcaseParams.lenText?.let {
                if (it.text == "70mm f/2.6 1/210s ISO72" && lensText != null) it.copy(
                    text = lensText,
                    textColor = selectedColor ?: it.textColor
                ) else it
            }

            showcaseParams = showcaseParams.copy(
                timeText = newTimeText,
                lenText = newLenText,
                customTexts = newCustomTexts
            )
        }

        // Normalization: when there is no melravelText, the custom text that reads "MELRAVEL FILM"
        // is moved out of the custom texts and drawn as melravelText.
        var finalParams = showcaseParams
        if (showcaseParams.melravelText == null) {
            val mainTextIndex = showcaseParams.customTexts.indexOfFirst {
                it.text?.trim().equals("MELRAVEL FILM", ignoreCase = true)
            }

            if (mainTextIndex != -1) {
                val mainText = showcaseParams.customTexts[mainTextIndex]
                // Letter spacing defaults to 0.09375 of the font size; stroke is black
                val fontSize = mainText.fontSize
                // An explicit letterSpacing wins; otherwise, for example, fontSize 32 gives 32 ×
                // 0.09375 = 3.0; with neither value set it stays null.
                val letterSpacing = mainText.letterSpacing ?: if (fontSize != null) fontSize * 0.09375f else null

                val normalizedText = mainText.copy(
                    strokeColor = "black",
                    letterSpacing = letterSpacing
                )

                // Removing it from customTexts stops it from being drawn twice, once as
                // melravelText and again in the custom text loop.
                val newCustomTexts = showcaseParams.customTexts.filterIndexed { index, _ -> index != mainTextIndex }
                finalParams = showcaseParams.copy(
                    melravelText = normalizedText,
                    customTexts = newCustomTexts
                )
            }
        }

        // Drawing reads this copy, which the function owns and recycles in finally. A recycled
        // input is treated as absent, and a failed copy is logged and also treated as absent.
        safeBitmap =
            baseBitmap?.takeIf { !it.isRecycled }?.let {
                try {
                    val config = it.config ?: Bitmap.Config.ARGB_8888
                    it.copy(config, false)
                } catch (e: Exception) {
                    Timber.w(e, "WatermarkPreviewRenderer failed to copy base bitmap safely")
                    null
                }
            }

        // Fallback order is the copy, then a non-blank baseImageUrl, then the baseResId resource.
        val baseBitmapToUse: Bitmap? =
            safeBitmap
                ?: if (baseImageUrl != null && baseImageUrl.isNotBlank()) {
                    loadBitmap(context, baseImageUrl)
                } else {
                    val options = BitmapFactory.Options()
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                    // inScaled false decodes the resource at its stored pixel size instead of
                    // scaling it to the screen density.
                    options.inScaled = false

                    BitmapFactory.decodeResource(context.resources, baseResId, options)
                }

        // Leaving here still runs the finally block, so the copy is released on this path too.
        val sourceBitmap = baseBitmapToUse ?: return@withContext null

        // Resolve output dimensions (constrained to targetWidth/Height when provided)
        val outW = targetWidth?.takeIf { it > 0 } ?: sourceBitmap.width
        val outH = targetHeight?.takeIf { it > 0 } ?: sourceBitmap.height
        // Design width from params sets the scale: scale = outW / designWidth
        val designW = finalParams.designImageWidth?.takeIf { it > 0f } ?: outW.toFloat()
        // Example: outW 1080 with designImageWidth 360 gives scale 3, so a design inset of 10
        // becomes 30 pixels. Without a design width the scale is 1.
        val scale = outW.toFloat() / designW
        Timber.d("renderPreview baseWidth = $outW designWidth = $designW baseWidth=$outW baseHeight=$outH")

        val inset = finalParams.imagePosition?.let { pos ->
            InsetRect(
                left = (pos.left ?: 0f) * scale,
                top = (pos.top ?: 0f) * scale,
                right = (pos.right ?: 0f) * scale,
                bottom = (pos.bottom ?: 0f) * scale
            )
        } ?: InsetRect(0f, 0f, 0f, 0f)

        // Example: outW 1080 with left and right insets of 30 gives 1140. toInt truncates
        // fractions, and max(1, …) keeps createBitmap from receiving a zero or negative size.
        val outputWidth = (outW + inset.left + inset.right).toInt()
        val outputHeight = (outH + inset.top + inset.bottom).toInt()
        resultBitmap = createBitmap(max(1, outputWidth), max(1, outputHeight))

        Timber.d("renderPreview outputWidth = $outputWidth outputHeight = $outputHeight")
        val canvas = Canvas(resultBitmap!!)

        // Draw background color
        finalParams.bgColor?.let { color ->
            val parsedColor = if (color.isNotBlank()) {
                try {
                    Color.parseColor(color)
                } catch (e: IllegalArgumentException) {
                    null
                }
            } else {
                null
            }
            parsedColor?.let { canvas.drawColor(it) }
        }

        // The background image is center-cropped over the whole enlarged canvas, on top of any
        // background colour.
        finalParams.bgImageUrl?.let { url ->
            val bgBitmap = loadBitmap(context, url)
            if (bgBitmap != null) {
                WatermarkPreviewRenderer.drawBitmapCenterCrop(canvas, bgBitmap,
                    RectF(0f, 0f, resultBitmap!!.width.toFloat(), resultBitmap!!.height.toFloat())
                )
            }
        }

        // Compute the base bitmap area.
        // The inset is already scaled-pixels; no further multiply needed.
        val baseRect =
            if (inset.left > 0f || inset.top > 0f || inset.right > 0f || inset.bottom > 0f) {
                // With any positive inset, the base occupies the area inside the insets. For
                // example, on a 1140-wide canvas with 30 on each side it spans x 30 to 1110.
                RectF(
                    inset.left,
                    inset.top,
                    resultBitmap!!.width - inset.right,
                    resultBitmap!!.height - inset.bottom
                )
            } else {
                // With no positive inset, resolveImageRect chooses the area, and the full canvas
                // is used when it returns null.
                WatermarkPreviewRenderer.resolveImageRect(
                    finalParams.imagePosition,
                    resultBitmap!!.width.toFloat(),
                    resultBitmap!!.height.toFloat(),
                    scale,
                    resultBitmap!!.width.toFloat(),
                    resultBitmap!!.height.toFloat()
                ) ?: RectF(0f, 0f, resultBitmap!!.width.toFloat(), resultBitmap!!.height.toFloat())
            }

        // Draw base using cover (fill entire rectangle)
        if (drawBackgroundImage) {
            WatermarkPreviewRenderer.drawBitmapCenterCrop(canvas, sourceBitmap, baseRect)
        } else {
            // Cut out the base image area (transparent gap) if the base image is not drawn
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // CLEAR makes the pixels in baseRect transparent, erasing background colour or
                // image already drawn there.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
            canvas.drawRect(baseRect, paint)
        }

        // Draw foreground and icons
        val foregroundSource = finalParams.foregroundImage?.imageUrl
            ?.let { loadBitmap(context, it) }

        // A null source or position is passed through as is; drawImageWatermark receives the
        // result bitmap to size the image against it.
        WatermarkPreviewRenderer.drawImageWatermark(
            canvas,
            foregroundSource,
            finalParams.foregroundImage?.position,
            resultBitmap!!,
            scale
        )

        val iconSource = finalParams.icon?.imageUrl
            ?.let { loadBitmap(context, it) }

        WatermarkPreviewRenderer.drawImageWatermark(
            canvas,
            iconSource,
            finalParams.icon?.position,
            resultBitmap!!,
            scale
        )

        // Prepare fonts and theme overrides
        val fontTypeface: Typeface? = WatermarkPreviewRenderer.loadTypeface(context)

        // If mainText exists, pick a contrasting color based on its background area

        val firstCustomText = finalParams.melravelText
            ?: finalParams.customTexts.firstOrNull { it.isSubText != true }

        // A contrasting color is only computed for frameless styles, and it is passed only to
        // melravelText.
        val themeTextColor = if (finalParams.borderStyle == FrameStyle.NONE.value && firstCustomText != null) {
            // The contrast colour is computed after the background, base, foreground and icon are
            // painted. resolveContrastTextColor therefore reads pixels that are already composed,
            // in the region resolveSampleRegion derives from the measured text bounds. A null
            // layout yields no override.
            val layout = WatermarkPreviewRenderer.prepareTextLayout(firstCustomText, resultBitmap!!, scale, null)
            if (layout != null) {
                val bounds = WatermarkPreviewRenderer.measureTextBounds(layout, firstCustomText.text ?: "")
                val bg = WatermarkPreviewRenderer.resolveSampleRegion(
                    finalParams.borderStyle,
                    finalParams.imagePosition,
                    scale,
                    resultBitmap!!,
                    bounds
                )
                WatermarkPreviewRenderer.resolveContrastTextColor(resultBitmap!!, bg)
            } else null
        } else null

        // Draw all text elements
        WatermarkPreviewRenderer.drawText(
            canvas,
            finalParams.modeText,
            resultBitmap!!,
            scale,
            finalParams.borderStyle,
            finalParams.imagePosition,
            drawAnnotation
        )

        WatermarkPreviewRenderer.drawText(
            canvas,
            finalParams.melravelText,
            resultBitmap!!,
            scale,
            finalParams.borderStyle,
            finalParams.imagePosition,
            drawAnnotation,
            fontTypeface,
            themeTextColor
        )

        WatermarkPreviewRenderer.drawText(
            canvas,
            finalParams.lenText,
            resultBitmap!!,
            scale,
            finalParams.borderStyle,
            finalParams.imagePosition,
            drawAnnotation
        )

        WatermarkPreviewRenderer.drawText(
            canvas,
            finalParams.timeText,
            resultBitmap!!,
            scale,
            finalParams.borderStyle,
            finalParams.imagePosition,
            drawAnnotation
        )

        WatermarkPreviewRenderer.drawText(
            canvas,
            finalParams.locationText,
            resultBitmap!!,
            scale,
            finalParams.borderStyle,
            finalParams.imagePosition,
            drawAnnotation
        )

        WatermarkPreviewRenderer.drawText(
            canvas,
            finalParams.altitudeText,
            resultBitmap!!,
            scale,
            finalParams.borderStyle,
            finalParams.imagePosition,
            drawAnnotation
        )

        // Dynamic Custom Texts
        finalParams.customTexts.forEach { customText ->
            WatermarkPreviewRenderer.drawText(
                canvas,
                customText,
                resultBitmap!!,
                scale,
                finalParams.borderStyle,
                finalParams.imagePosition,
                drawAnnotation
            )
        }

        // The result bitmap is returned unrecycled, and the caller owns it from here.
        resultBitmap
    } finally {
        // Clean up only the internal safe copy.
        // baseBitmap is provided by the caller and is not recycled here.
        safeBitmap?.let { copy ->
            if (!copy.isRecycled) {
                // Only the internal copy is recycled; it is skipped if already recycled.
                copy.recycle()
            }
        }
    }
}
