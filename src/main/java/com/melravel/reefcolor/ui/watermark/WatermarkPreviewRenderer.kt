/*
 * Draws watermark previews with Android Canvas onto a mutable copy of a photo. renderPreview first
 * draws an optional overlay image, then a logo placed by resolveImageRect, then each custom text.
 * Each text is laid out by prepareTextLayout and may be recoloured black or white from the pixels
 * under it. Design coordinates in WatermarkParameter are multiplied by one scale factor, the
 * result width over the design width, so all placement functions take that scale. Because texts
 * are drawn last, their adaptive colour samples a bitmap that already holds the overlay and logo.
 * The brand typeface is loaded once and kept in cachedTypeface for later calls.
 */
package com.melravel.reefcolor.ui.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.model.watermark.WatermarkPosition
import com.melravel.reefcolor.model.watermark.WatermarkText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.watermark.PreparedTextLayout
import app.logging.RenderRegistry
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * 水印预览渲染器
 *
 * 使用 Android Canvas 绘制文字与图片水印。
 */
internal object WatermarkPreviewRenderer {

    /**
     * Set only after a successful load, so a failed load leaves it null and the next call tries
     * again.
     */
    private var cachedTypeface: Typeface? = null

    /**
     * 以 center-crop 方式将位图绘制到目标区域内（超出部分被裁剪）。
     */
    fun drawBitmapCenterCrop(canvas: Canvas, bitmap: Bitmap, target: RectF) {
        if (target.width() <= 0f || target.height() <= 0f) {
            return
        }
        // The larger of the two ratios makes the image cover the target fully; a 200×100 bitmap in
        // a 100×100 target gets scale 1, so it is drawn 200 wide from x = -50, and the clip cuts
        // both sides.
        val scale = max(target.width() / bitmap.width, target.height() / bitmap.height)
        val scaledWidth = bitmap.width * scale
        val scaledHeight = bitmap.height * scale
        val left = (target.width() - scaledWidth) / 2f + target.left
        val top = (target.height() - scaledHeight) / 2f + target.top
        val destination = RectF(left, top, scaledWidth + left, scaledHeight + top)
        // Saving and restoring keeps the clip from affecting later drawing on the same canvas.
        val save = canvas.save()
        canvas.clipRect(target)
        canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), destination, null)
        canvas.restoreToCount(save)
    }

    /**
     * 按水印位置在目标位图上绘制图片水印。
     */
    fun drawImageWatermark(
        canvas: Canvas,
        image: Bitmap?,
        position: WatermarkPosition?,
        target: Bitmap,
        scale: Float,
    ) {
        if (image == null || position == null) {
            return
        }
        // The image's pixel size times scale is the default size, used only when the position
        // gives neither a width nor both opposite edges.
        val rect = resolveImageRect(
            position,
            target.width.toFloat(),
            target.height.toFloat(),
            scale,
            image.width * scale,
            image.height * scale
        ) ?: return
        // A null source rect draws the whole image stretched into the resolved rect.
        canvas.drawBitmap(image, null, rect, null)
    }

    /**
     * Returns the cached typeface when present; otherwise it loads the bundled bold font from
     * assets and returns null if that fails.
     */
    fun loadTypeface(context: Context): Typeface? {
        cachedTypeface?.let { return it }
        return try {
            val tf = Typeface.createFromAsset(context.assets, "fonts/SFProText-Bold.ttf")
            RenderRegistry.helper.debug(
                "WatermarkPreviewRenderer: Loaded acme typeface SFProText-Bold.ttf, style=%d, hash=%d",
                tf.style,
                System.identityHashCode(tf)
            )
            cachedTypeface = tf
            tf
        } catch (e: Exception) {
            RenderRegistry.helper.error(e, "Failed to load SFProText-Bold.ttf for acmeText watermark")
            null
        }
    }

    suspend fun loadBitmap(context: Context, path: String): Bitmap? = withContext(Dispatchers.IO) {
        WatermarkHelper.loadConfiguredBitmap(context, path)
    }

    /**
     * 绘制文字水印；启用自适应颜色时按背景亮度选择黑/白文字颜色。
     */
    fun drawText(
        canvas: Canvas,
        text: WatermarkText?,
        bitmap: Bitmap,
        scale: Float,
        contrastMode: Int?,
        position: WatermarkPosition?,
        adaptiveColor: Boolean,
        typeface: Typeface?,
        colorOverride: Int?,
    ) {
        if (text == null) {
            return
        }
        val content = text.text
        if (content == null || content.isBlank()) {
            return
        }
        val layout = prepareTextLayout(text, bitmap, scale, typeface) ?: return
        val paint = layout.paint
        // Recolouring needs adaptiveColor and a mode from 0 to 3; otherwise the paint keeps the
        // colour parsed from the text config, and colorOverride is not used at all.
        if (adaptiveColor && (contrastMode == 0 || contrastMode == 1 || contrastMode == 2 || contrastMode == 3)) {
            val region = resolveSampleRegion(
                contrastMode,
                position,
                scale,
                bitmap,
                measureTextBounds(layout, text.text ?: "")
            )
            // A non-null colorOverride is used in place of sampling the bitmap.
            val color = colorOverride ?: resolveContrastTextColor(bitmap, region)
            if (color != null) {
                // 副文本使用更低的不透明度
                val alpha = if (text.isSubText == true) 153 else 217
                // The new colour keeps its RGB bits and takes a fixed alpha: 153 (60%) for
                // sub-text and 217 (85%) for others, so white becomes 0xD9FFFFFF.
                paint.color = (color and 0xFFFFFF) or (alpha shl 24)
            }
        }
        canvas.drawText(text.text ?: "", layout.positionX, layout.positionY, paint)
    }

    fun drawText(
        canvas: Canvas,
        text: WatermarkText?,
        bitmap: Bitmap,
        scale: Float,
        contrastMode: Int?,
        position: WatermarkPosition?,
        adaptiveColor: Boolean,
    ) {
        // Same as the full version with no typeface and no colour override, so the font comes from
        // fontStyle.
        drawText(canvas, text, bitmap, scale, contrastMode, position, adaptiveColor, null, null)
    }

    /**
     * 根据文字水印配置创建画笔并计算绘制起点（基线坐标）。
     */
    fun prepareTextLayout(
        text: WatermarkText,
        bitmap: Bitmap,
        scale: Float,
        typeface: Typeface?,
    ): PreparedTextLayout? {
        // A text with no position, or with a scaled font size of zero or less, gets no layout and
        // is not drawn.
        val position = text.position ?: return null
        val textSize = (text.fontSize ?: 0f) * scale
        if (textSize <= 0f) {
            return null
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val textColor = text.textColor
        // A missing or unparsable colour string falls back to white.
        val parsedColor = if (textColor != null && !textColor.isBlank()) {
            try {
                Color.parseColor(textColor)
            } catch (e: IllegalArgumentException) {
                null
            }
        } else {
            null
        }
        paint.color = parsedColor ?: Color.WHITE
        paint.textSize = textSize
        // A supplied typeface wins; otherwise "bold", "black" and "semibold" in any case map to
        // the default bold face.
        paint.typeface = typeface ?: when (text.fontStyle?.lowercase(Locale.ROOT)) {
            "bold", "black", "semibold" -> Typeface.DEFAULT_BOLD
            else -> Typeface.DEFAULT
        }
        // Paint.letterSpacing is in ems, so the value is divided by the scaled text size: 4 with a
        // text size of 20 gives 0.2.
        text.letterSpacing?.let { paint.letterSpacing = it.toFloat() / textSize }

        val centerX = position.centerX
        val right = position.right
        val left = position.left
        // Horizontal anchors are checked in order centerX, right, left, and the alignment matches,
        // so x is the centre, right edge or left edge of the text.
        paint.textAlign = when {
            centerX != null -> Paint.Align.CENTER
            right != null -> Paint.Align.RIGHT
            else -> Paint.Align.LEFT
        }
        val x = when {
            centerX != null -> centerX * scale
            right != null -> bitmap.width - right * scale
            left != null -> left * scale
            else -> 0f
        }

        val fontMetrics = paint.fontMetrics
        val bottom = position.bottom
        val top = position.top
        val centerY = position.centerY
        // y is the baseline: a bottom inset is used as the baseline itself, top adds -ascent so
        // the glyph tops touch the edge, and centerY centres the glyphs; with ascent -30 and
        // descent 8, centerY 100 gives 100 + 11 = 111.
        val y = when {
            bottom != null -> bitmap.height - bottom * scale
            top != null -> top * scale - fontMetrics.ascent
            centerY != null -> centerY * scale - (fontMetrics.ascent + fontMetrics.descent) / 2f
            else -> -fontMetrics.ascent
        }
        return PreparedTextLayout(x, y, paint)
    }

    /**
     * 计算颜色的相对亮度（WCAG 定义）。
     */
    fun relativeLuminance(color: Int): Double {
        // The three channels are linearized, then weighted 0.2126, 0.7152 and 0.0722, so green
        // counts most.
        val red = linearizeChannel(Color.red(color))
        val green = linearizeChannel(Color.green(color))
        return linearizeChannel(Color.blue(color)) * 0.0722 + (green * 0.7152 + red * 0.2126)
    }

    fun linearizeChannel(channel: Int): Double {
        // Channel 128 gives 0.502, above the threshold, so ((0.502 + 0.055) / 1.055)^2.4 ≈ 0.216.
        val value = channel / 255.0
        if (value <= 0.03928) {
            return value / 12.92
        }
        return ((value + 0.055) / 1.055).pow(2.4)
    }

    /**
     * 渲染水印预览图。
     */
    suspend fun renderPreview(
        context: Context,
        parameter: WatermarkParameter,
        logoPath: String? = null,
        sourceBitmap: Bitmap,
        contrastMode: Int?,
        textColor: Int?,
        style: Int = 2131755237,
        adaptiveTextColor: Boolean,
        useBrandTypeface: Boolean,
        overlayPath: String? = null,
        cropOverlay: Boolean = true,
    ): Bitmap? = withContext(Dispatchers.Default) {
        // Drawing goes onto a mutable ARGB_8888 copy, so sourceBitmap is never changed.
        val result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        // Without a design width the scale is 1; a 3000-pixel photo with design width 1000 gives
        // 3.
        val scale = result.width / (parameter.designImageWidth ?: result.width.toFloat())

        // An overlay that fails to load comes back null and is skipped; otherwise it covers the
        // whole image, cropped or stretched.
        overlayPath?.let { loadBitmap(context, it) }?.let { overlay ->
            val bounds = RectF(0f, 0f, result.width.toFloat(), result.height.toFloat())
            if (cropOverlay) {
                drawBitmapCenterCrop(canvas, overlay, bounds)
            } else {
                canvas.drawBitmap(overlay, null, bounds, null)
            }
        }

        // A missing logo, or a parameter with no icon position, leaves drawImageWatermark with
        // nothing to draw.
        val logo = logoPath?.let { loadBitmap(context, it) }
        drawImageWatermark(canvas, logo, parameter.icon?.position, result, scale)

        // With useBrandTypeface off, each text's font comes from its fontStyle instead.
        val typeface = if (useBrandTypeface) loadTypeface(context) else null
        parameter.customTexts.forEach { text ->
            drawText(
                canvas,
                text,
                result,
                scale,
                contrastMode,
                text.position,
                adaptiveTextColor,
                typeface,
                textColor
            )
        }

        result
    }

    /**
     * 采样区域内的平均颜色，返回对比度更高的文字颜色（白或黑）；区域无效时返回 null。
     */
    fun resolveContrastTextColor(bitmap: Bitmap, region: RectF): Int? {
        var averageColor: Int? = null
        if (bitmap.width > 0 && bitmap.height > 0) {
            // Clamping keeps at least one pixel on each axis inside the bitmap, even for a region
            // lying fully outside it.
            val left = region.left.toInt().coerceIn(0, bitmap.width - 1)
            val top = region.top.toInt().coerceIn(0, bitmap.height - 1)
            val right = region.right.toInt().coerceIn(left + 1, bitmap.width)
            val bottom = region.bottom.toInt().coerceIn(top + 1, bitmap.height)
            val width = right - left
            val height = bottom - top
            if (width > 0 && height > 0) {
                val count = width * height
                val pixels = IntArray(count)
                bitmap.getPixels(pixels, 0, width, left, top, width, height)
                // The step applies to the flat row-major pixel array, so a 100×40 region uses step
                // 4 and reads 1,000 of its 4,000 pixels.
                val sampleStep = max(1, min(width, height) / 10)
                var alphaSum = 0f
                var redSum = 0f
                var greenSum = 0f
                var blueSum = 0f
                var samples = 0
                for (index in 0 until count step sampleStep) {
                    val pixel = pixels[index]
                    val alpha = Color.alpha(pixel) / 255f
                    // Fully transparent pixels are skipped, and the others are weighted by alpha,
                    // so faint pixels pull the average less.
                    if (alpha > 0f) {
                        redSum += Color.red(pixel) * alpha
                        greenSum += Color.green(pixel) * alpha
                        blueSum += Color.blue(pixel) * alpha
                        alphaSum += alpha
                        samples++
                    }
                }
                // If every sampled pixel is transparent, no average exists and the method returns
                // null, leaving the text colour unchanged.
                if (samples != 0 && alphaSum > 0f) {
                    averageColor = Color.rgb(
                        (redSum / alphaSum).toInt().coerceIn(0, 255),
                        (greenSum / alphaSum).toInt().coerceIn(0, 255),
                        (blueSum / alphaSum).toInt().coerceIn(0, 255)
                    )
                }
            }
        }
        if (averageColor == null) {
            return null
        }
        val whiteLuminance = relativeLuminance(Color.WHITE)
        val colorLuminance = relativeLuminance(averageColor)
        // Contrast is (lighter + 0.05) / (darker + 0.05); a mid grey of luminance 0.216 gives 1.05
        // / 0.266 ≈ 3.9 against white and 0.266 / 0.05 ≈ 5.3 against black, so black is chosen.
        val whiteContrast = (max(whiteLuminance, colorLuminance) + 0.05) /
                (min(whiteLuminance, colorLuminance) + 0.05)
        val blackLuminance = relativeLuminance(Color.BLACK)
        val colorLuminanceForBlack = relativeLuminance(averageColor)
        val blackContrast = (max(blackLuminance, colorLuminanceForBlack) + 0.05) /
                (min(blackLuminance, colorLuminanceForBlack) + 0.05)
        return if (whiteContrast > blackContrast) Color.WHITE else Color.BLACK
    }

    /**
     * 根据水印位置计算图片水印的绘制区域，并限制在画布范围内。
     */
    fun resolveImageRect(
        position: WatermarkPosition?,
        canvasWidth: Float,
        canvasHeight: Float,
        scale: Float,
        defaultWidth: Float,
        defaultHeight: Float,
    ): RectF? {
        if (position == null) {
            return null
        }
        // Every edge, centre and size from the position is converted from design units to pixels
        // by the same scale.
        val left = position.left?.times(scale)
        val right = position.right?.times(scale)
        val top = position.top?.times(scale)
        val bottom = position.bottom?.times(scale)
        val centerX = position.centerX?.times(scale)
        val centerY = position.centerY?.times(scale)
        // Width comes from an explicit width first, then from stretching between the left and
        // right insets, then from the default.
        val width = position.width?.times(scale)
            ?: if (left != null && right != null) canvasWidth - left - right else defaultWidth
        val height = position.height?.times(scale)
            ?: if (top != null && bottom != null) canvasHeight - top - bottom else defaultHeight
        if (width <= 0f || height <= 0f) {
            return null
        }
        // Placement order is left, then centre, then right; with canvas width 1000, a scaled right
        // inset of 20 and width 100, x is 880.
        val x = when {
            left != null -> left
            centerX != null -> centerX - width / 2f
            right != null -> canvasWidth - right - width
            else -> 0f
        }
        val y = when {
            top != null -> top
            centerY != null -> centerY - height / 2f
            bottom != null -> canvasHeight - bottom - height
            else -> 0f
        }
        // The rect is clipped to the canvas, and one with nothing left inside the canvas gives
        // null.
        val clampedLeft = x.coerceIn(0f, canvasWidth)
        val clampedTop = y.coerceIn(0f, canvasHeight)
        val clampedRight = (width + x).coerceIn(0f, canvasWidth)
        val clampedBottom = (height + y).coerceIn(0f, canvasHeight)
        if (clampedRight <= clampedLeft || clampedBottom <= clampedTop) {
            return null
        }
        return RectF(clampedLeft, clampedTop, clampedRight, clampedBottom)
    }

    /**
     * 模式 1、2 下以底部边距对应的整条横带作为颜色采样区域，否则使用文字自身的区域。
     */
    fun resolveSampleRegion(
        contrastMode: Int?,
        position: WatermarkPosition?,
        scale: Float,
        bitmap: Bitmap,
        textBounds: RectF,
    ): RectF {
        if (contrastMode == 1 || contrastMode == 2) {
            // With bottom 40 and scale 2 on a 1000-pixel-high bitmap, the band runs from 920 to
            // 1000; with no bottom inset, the text bounds are used.
            val bottomInset = (position?.bottom ?: 0f) * scale
            if (bottomInset > 0f) {
                val top = (bitmap.height - bottomInset).coerceAtLeast(0f)
                return RectF(0f, top, bitmap.width.toFloat(), bitmap.height.toFloat())
            }
        }
        return textBounds
    }

    /**
     * Measures with the same paint and anchor as drawing, so the box matches where drawText puts
     * the glyphs.
     */
    fun measureTextBounds(layout: PreparedTextLayout, text: String): RectF {
        val paint = layout.paint
        val textWidth = paint.measureText(text)
        val fontMetrics = paint.fontMetrics
        var left = layout.positionX
        when (paint.textAlign) {
            Paint.Align.CENTER -> left -= textWidth / 2f
            Paint.Align.RIGHT -> left -= textWidth
            else -> {}
        }
        val baseline = layout.positionY
        // Ascent is negative, so adding it to the baseline gives the top of the glyphs, and
        // descent gives the bottom.
        return RectF(left, fontMetrics.ascent + baseline, textWidth + left, baseline + fontMetrics.descent)
    }
}
