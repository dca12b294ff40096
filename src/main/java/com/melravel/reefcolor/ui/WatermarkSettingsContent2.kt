@file:JvmName("WatermarkSettingsContent2")

package com.melravel.reefcolor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import kotlinx.coroutines.launch
import theme.AccentColor
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.watermark.WatermarkSettings
import com.melravel.reefcolor.model.watermark.WatermarkIcon
import com.melravel.reefcolor.model.watermark.WatermarkParameter
import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType
import com.melravel.reefcolor.ui.watermark.PatternType

/** Counts a finished save, so the screen's effects keyed on the counter run again. */
internal fun bumpLoading(loadingCountState: MutableState<Int>) {
    loadingCountState.value = loadingCountState.value + 1
}

/** True when at least one local icon has a URL. */
internal fun hasCustomIcons(icons: SnapshotStateList<WatermarkIcon>): Boolean =
    icons.any { it.iconUrl.isNotBlank() }

/**
 * The default local watermark, turned on, with the first local icon as its pattern; the other
 * fields are the stored defaults.
 */
internal fun buildSettingsFromIcons(icons: SnapshotStateList<WatermarkIcon>): WatermarkSettings {
    val iconUrl = icons.firstOrNull { it.iconUrl.isNotBlank() }?.iconUrl
    return WatermarkSettings(
        true, FrameStyle.BOTTOM_BORDER, 0, 0, null, LayoutType.VERTICAL, -1,
        if (iconUrl != null) PatternType.CUSTOM_IMAGE else PatternType.NONE, iconUrl, "", emptySet()
    )
}

/** One line for the WM_STYLE_TRACE logs. */
internal fun describeSettings(settings: WatermarkSettings): String =
    "enabled=${settings.enabled} frame=${settings.frameStyle} layout=${settings.layoutType} " +
        "preset=${settings.framePresetCategoryIndex}/${settings.framePresetIndex} " +
        "thumb=${settings.framePresetThumbnailUrl} pattern=${settings.patternType} " +
        "params=${settings.parameters}"

/** One line for the WM_STYLE_TRACE logs; null when nothing is selected. */
internal fun describeParameter(parameter: WatermarkParameter?): String =
    if (parameter == null) {
        "null"
    } else {
        "borderStyle=${parameter.borderStyle} width=${parameter.designImageWidth} " +
            "texts=${parameter.customTexts.size} icon=${parameter.icon?.imageUrl}"
    }

/**
 * The watermark settings screen of WatermarkSettingsActivity: a top bar with back, a photo/video
 * choice (video first when [startInVideo]), and for the chosen mode the watermark switch and the
 * frame and layout styles the [manager] holds. Every change is saved at once.
 *
 * The activity passes only [manager], [startInVideo] and [onBack]; the rest keep their defaults.
 * [accentColor] is a packed Color value (Color.value as Long). [onEnabledChange] hears the
 * switch, [onSaved] runs after each save and [onLoaded] after each load; [header] and [footer]
 * are drawn above and below the choices.
 */
@Composable
fun WatermarkSettingsContent(
    modifier: Modifier = Modifier,
    manager: WatermarkSettingsManager,
    startInVideo: Boolean,
    onBack: () -> Unit,
    showFrameStyles: Boolean = true,
    showLayouts: Boolean = true,
    accentColor: Long = AccentColor.value.toLong(),
    titleSize: Float = 18f,
    showModeChoice: Boolean = true,
    footer: (@Composable () -> Unit)? = null,
    onEnabledChange: ((Boolean) -> Unit)? = null,
    showEnabledSwitch: Boolean = true,
    onSaved: (() -> Unit)? = null,
    onLoaded: (() -> Unit)? = null,
    header: (@Composable (Modifier) -> Unit)? = null,
    preview: (@Composable (Modifier) -> Unit)? = null,
) {
    val accent = Color(accentColor.toULong())
    val scope = rememberCoroutineScope()
    var isPhoto by remember { mutableStateOf(!startInVideo) }
    var settings by remember { mutableStateOf<WatermarkSettings?>(null) }
    LaunchedEffect(isPhoto) {
        settings = manager.loadSettings(isPhoto)
        onLoaded?.invoke()
    }
    val save: (WatermarkSettings) -> Unit = { updated ->
        settings = updated
        val photo = isPhoto
        scope.launch {
            manager.saveSettings(photo, updated)
            onSaved?.invoke()
        }
    }
    Column(modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(stringResource(R.string.editor_tab_watermark), fontSize = titleSize.sp) },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
            },
            backgroundColor = Color(ThemeColors.darkSurface.toULong()),
            contentColor = Color.White,
        )
        header?.invoke(Modifier.padding(horizontal = 16.dp))
        Column(Modifier.padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (showModeChoice) {
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    listOf(true to "Photo", false to "Video").forEach { (photo, label) ->
                        Text(
                            label,
                            Modifier.clickable { isPhoto = photo },
                            color = if (isPhoto == photo) accent else Color.Gray,
                            fontSize = 14.sp,
                        )
                    }
                }
            }
            val current = settings
            if (current != null) {
                if (showEnabledSwitch) {
                    labeledSwitch(R.string.editor_tab_watermark, current.enabled) {
                        onEnabledChange?.invoke(it)
                        save(current.copy(enabled = it))
                    }
                }
                preview?.invoke(Modifier.padding(horizontal = 16.dp))
                if (showFrameStyles) {
                    Row(Modifier.padding(horizontal = 16.dp)) {
                        frameStyleOptionsRow(current.frameStyle, { save(current.copy(frameStyle = it)) }, current.enabled, accent)
                    }
                }
                if (showLayouts) {
                    Row(Modifier.padding(horizontal = 16.dp)) {
                        layoutOptionsRow(current.layoutType, current.enabled) { save(current.copy(layoutType = it)) }
                    }
                }
            }
            footer?.invoke()
        }
    }
}
