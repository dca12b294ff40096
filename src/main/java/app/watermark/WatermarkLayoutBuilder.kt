/*
 * Turns WatermarkSettings into a WatermarkParameter for a frame around a design image 328 units
 * wide. buildParameter takes the margins and the border colour from the frame style. Then, by
 * layout type, it picks position functions, lays out the visible parameter lines with
 * placeParameters and builds the title, parameter and brand texts with buildFrameTexts. Finally it
 * may raise the bottom margin and adds a 16 by 16 pattern icon when a pattern URL is set. A frame
 * style, layout or pattern ordinal outside the handled ones throws NoWhenBranchMatchedException.
 */
package app.watermark

import android.os.Build

import app.callbacks2.LightSettingsFormatter
import app.device.DeviceModelDetector

import com.melravel.reefcolor.model.watermark.WatermarkImage
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.model.watermark.WatermarkPosition
import com.melravel.reefcolor.model.watermark.WatermarkText
import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType
import com.melravel.reefcolor.ui.watermark.ParameterType
import com.melravel.reefcolor.ui.watermark.PatternType

import java.util.Locale

object WatermarkLayoutBuilder {

    /**
     * Keeps the order of parameterTypes, skips types that are not visible and numbers only the
     * kept ones, so hidden types leave no gap: with order PARAMETER, TIME, LOCATION, ALTITUDE and
     * only TIME and ALTITUDE visible, TIME gets index 0 and ALTITUDE index 1. A type listed twice
     * is placed twice.
     */
    fun placeParameters(
        visibleParameters: Collection<ParameterType>,
        parameterTypes: List<ParameterType>,
        positionFunction: (ParameterType, Int) -> WatermarkPosition,
    ): List<ParameterPlacement> {
        var index = 0
        val placements = ArrayList<ParameterPlacement>()
        for (type in parameterTypes) {
            if (type in visibleParameters) {
                val position = positionFunction(type, index)
                placements.add(ParameterPlacement(type, position))
                index++
            }
        }
        return placements
    }

    /**
     * Builds the texts in draw order: the title first, then one text per placement whose provider
     * result is not null. The brand text is returned separately as secondaryText. Provider results
     * are cast to String, so any other non-null value throws ClassCastException.
     */
    fun buildFrameTexts(
        settings: WatermarkSettings,
        metrics: TextMetrics,
        primaryPosition: WatermarkPosition,
        brandPosition: WatermarkPosition,
        placements: List<ParameterPlacement>,
        textProvider: (ParameterType) -> Any?,
    ): VideoFilterEffect {
        val additionalTexts = ArrayList<WatermarkText>()
        var modelText = settings.customText.trim().toString()
        // A blank custom text falls back to the detected market model; if that is blank or equals
        // Build.MODEL, it falls back to Build.BRAND, upper-cased with Locale.ROOT so the user's
        // locale has no effect.
        if (modelText.length == 0) {
            val fallback = DeviceModelDetector.resolveMarketModel().trim().toString()
            modelText = if (fallback.length <= 0 || fallback == Build.MODEL) {
                Build.BRAND.uppercase(Locale.ROOT)
            } else {
                fallback
            }
        }

        val primaryText = WatermarkText(
            textColor = "#D90D0D10",
            position = primaryPosition,
            isSubText = false,
            text = modelText,
            fontSize = metrics.titleSize,
            fontStyle = "semibold",
            letterSpacing = null,
        )

        // 先根据参数类型生成对应的文本内容
        additionalTexts.add(primaryText)
        for (placement in placements) {
            val icon = textProvider(placement.type) as String?
            if (icon != null) {
                // Only PARAMETER lines are semibold main text; every other type becomes
                // regular-weight sub text.
                val textBuilder = WatermarkText(
                    textColor = "#990D0D10",
                    position = placement.position,
                    isSubText = placement.type != ParameterType.PARAMETER,
                    text = icon,
                    fontSize = metrics.parameterSize,
                    fontStyle = if (placement.type == ParameterType.PARAMETER) "semibold" else "regular",
                    letterSpacing = null,
                )
                additionalTexts.add(textBuilder)
            }
        }
        // Letter spacing scales with the brand font size; for example, a brandSize of 8 gives 8 ×
        // 0.09375 = 0.75.
        val brandText = WatermarkText(
            textColor = "#990D0D10",
            position = brandPosition,
            isSubText = true,
            text = "ACME STUDIO",
            fontSize = metrics.brandSize,
            fontStyle = "black",
            letterSpacing = metrics.brandSize * 0.09375f,
        )
        return VideoFilterEffect(additionalTexts, secondaryText = brandText)
    }

    fun buildParameter(settings: WatermarkSettings): WatermarkParameter {
        val style = settings.frameStyle
        // 边框边距
        val margin: WatermarkPosition = when (style.ordinal) {
            // Margins per frame style ordinal: ordinals 1 and 2 reserve a 34-unit bottom, while
            // ordinal 3 uses 12 on every side.
            0 -> {
                WatermarkPosition(left = 0f, top = 0f, right = 0f, bottom = 0f)
            }

            1 -> {
                WatermarkPosition(left = 0f, top = 0f, right = 0f, bottom = 34f)
            }

            2 -> {
                WatermarkPosition(left = 12f, top = 12f, right = 12f, bottom = 34f)
            }

            3 -> {
                WatermarkPosition(left = 12f, top = 12f, right = 12f, bottom = 12f)
            }

            else -> {
                throw NoWhenBranchMatchedException()
            }
        }


        // <editor-fold desc="水印颜色生成">
        val borderColor = when (style) {
            // Formats settings.color as eight upper-case hex digits, so 0xFF112233 becomes
            // #FF112233; FrameStyle.NONE gets no colour.
            FrameStyle.NONE -> null
            else -> String.format("#%08X", settings.color)
        }
        //</editor-fold>

        val customText: VideoFilterEffect
        val layoutType = settings.layoutType
        val visibleParameters = settings.parameters
        val patternType = settings.patternType
        when (layoutType.ordinal) {
            0 -> {
                // The rounded border adds 12 to baseHeight, which raises every bottom offset
                // computed below by 12.
                val metrics = TextMetrics(8f, 6f, 6f, 8f)
                // 基础高度
                val baseHeight: Float = when (style) {
                    FrameStyle.ROUNDED_BORDER -> 12f
                    else -> 0f
                }
                // x is the centre of the full width: with 12-unit side margins it is (328 + 24) /
                // 2 = 176, and with no margins it is 164.
                val totalWidth = (margin.left ?: 0f) + (margin.right ?: 0f) + 328f
                val x = totalWidth * 0.5f * 1.0f
                val timeParameterPlacements = placeParameters(
                    visibleParameters, listOf(
                        ParameterType.PARAMETER,
                        ParameterType.TIME,
                        ParameterType.LOCATION,
                        ParameterType.ALTITUDE
                    ),
                    ParameterPositionFunction(baseHeight, metrics, x)
                )
                // The title sits at bottom 16 and the brand at bottom 8 above baseHeight, both
                // centred at x; the mode 1 parameter lines begin one step above the title.
                val primaryLayoutPosition = WatermarkPosition(
                    bottom = 16f + baseHeight,
                    centerX = x,
                )
                val frameTextLayoutPosition = WatermarkPosition(
                    bottom = 8f + baseHeight,
                    centerX = x,
                )
                customText = buildFrameTexts(
                    settings,
                    metrics,
                    primaryPosition = primaryLayoutPosition,
                    brandPosition = frameTextLayoutPosition,
                    placements = timeParameterPlacements,
                    textProvider = LightSettingsFormatter(kind = 6),
                )
            }

            1 -> {
                val metrics = TextMetrics(8f, 6f, 6f, 8f)
                // 基础高度
                val baseHeight: Float = when (style) {
                    FrameStyle.ROUNDED_BORDER -> 12f
                    else -> 0f
                }
                // Layout ordinal 1 is left-aligned, and a pattern moves the text start right by
                // 24; for example, a rounded border with a pattern gives 12 + 12 + 24 = 48.
                val patternOffset = if (patternType == PatternType.NONE) 0f else 24f
                val textLeft = 12f + baseHeight + patternOffset
                // TIME is placed on its own index sequence and appended after the other
                // placements, so it never shifts their indices.
                val timePlacements = placeParameters(
                    visibleParameters,
                    parameterTypes = listOf(ParameterType.TIME),
                    positionFunction = TimePositionFunction(
                        baseX = 12f,
                        baseY = baseHeight,
                    )
                )
                // Mode 0 with start 12 and spacing baseHeight: lines begin at bottom 17 +
                // baseHeight and rise one parameterSize plus gap per visible type.
                val parameterPlacements = placeParameters(
                    visibleParameters,
                    parameterTypes = listOf(
                        ParameterType.PARAMETER,
                        ParameterType.LOCATION,
                        ParameterType.ALTITUDE
                    ),
                    positionFunction = ParameterPositionFunction(12f, baseHeight, metrics)
                ) + timePlacements
                val position = WatermarkPosition(
                    left = textLeft,
                    bottom = 15f + baseHeight,
                )
                val secondaryPosition = WatermarkPosition(
                    left = textLeft,
                    bottom = 8f + baseHeight,
                )
                customText = buildFrameTexts(
                    settings,
                    metrics,
                    primaryPosition = position,
                    brandPosition = secondaryPosition,
                    placements = parameterPlacements,
                    textProvider = LightSettingsFormatter(kind = 5),
                )
            }

            else -> {
                throw NoWhenBranchMatchedException()
            }
        }
        val builtFrame = customText
        // The bottom margin grows to 55 only for the VERTICAL layout with a pattern and a bottom
        // or all-around border; the vertical icon sits at bottom 31 and is 16 high.
        val adjustedMargin = if (layoutType != LayoutType.VERTICAL || patternType == PatternType.NONE || (style != FrameStyle.BOTTOM_BORDER && style != FrameStyle.ALL_BORDER)) {
            margin
        } else {
            margin.copy(bottom = 55f)
        }
        var resolvedPatternUrl: String? = null
        // <editor-fold desc="加载图案链接">
        when (patternType.ordinal) {
            // Ordinal 1 takes the settings' icon URL, which may itself be null, and then no icon
            // is added.
            0 -> {
                resolvedPatternUrl = null
            }

            1 -> {
                resolvedPatternUrl = settings.patternIconUrl
            }

            else -> {
                throw NoWhenBranchMatchedException()
            }
        }
        //</editor-fold>
        val patternImage: WatermarkImage?
        val patternUrl = resolvedPatternUrl
        if (patternUrl == null) {
            patternImage = null
        } else {
            // <editor-fold desc="图案水印位置计算">
            val borderWidth = when (style) {
                FrameStyle.ROUNDED_BORDER -> 12f
                else -> 0f
            }
            // The icon's centre x comes from margin, not adjustedMargin. Under a rounded border
            // its bottom is 31 + 12 = 43 in the VERTICAL layout and 6 + 12 = 18 otherwise.
            val totalWidth = (margin.left ?: 0f) + (margin.right ?: 0f) + 328f
            val x = totalWidth * 0.5f * 1.0f
            patternImage = WatermarkImage(
                imageUrl = patternUrl,
                position = WatermarkPosition(
                    left = if (layoutType == LayoutType.VERTICAL) null else 12f + borderWidth,
                    bottom = if (layoutType == LayoutType.VERTICAL) 31f + borderWidth else 6f + borderWidth,
                    centerX = if (layoutType == LayoutType.VERTICAL) x else null,
                    width = 16f,
                    height = 16f,
                )
            )
            //</editor-fold>
        }
        // borderStyle passes the raw frame style ordinal and imagePosition the adjusted margins,
        // so readers must use the same enum order.
        return WatermarkParameter(
            borderStyle = style.ordinal,
            customTexts = builtFrame.texts,
            designImageWidth = 328f,
            bgColor = borderColor,
            imagePosition = adjustedMargin,
            icon = patternImage,
            melravelText = builtFrame.secondaryText,
        )
    }
}
