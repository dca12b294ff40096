/*
 * Builds a Compose settings screen from a config of sections, each drawn as a card of rows whose
 * values live in MmkvHolder.mmkvStore. SettingsScreen draws a header with a back button and
 * centered title, an optional device image, then every section through SettingSectionView. Each
 * section sends its items through SettingItemView to a switch, radio group, slider or plain text
 * row, chosen by the item's subtype. Editable rows read their start value from the store once,
 * keep it in remembered state, and write back when the user changes it. Radio groups whose key
 * starts with "shutter_sound_" also own a SoundPool holding three shutter clips, which is released
 * when the group leaves composition.
 */
@file:JvmName("FunctionSettingUiKt")

package com.melravel.reefcolor.ui

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R
import app.logging.RenderRegistry
import app.device.MmkvHolder

/**
 * Draws one row per option with a checkmark on the stored choice. For shutter-sound keys it also
 * sets up the sound resources that the click handler uses.
 */
@JvmName("radioGroupSettingItem")
@Composable
fun RadioGroupSettingItem(
    item: ConfigItem.RadioGroup,
    colors: SettingsColors
) {
    val context = LocalContext.current
    // This has no remember keys, so the store is read only on the first composition. Later changes
    // to the store from elsewhere do not show here until the composable leaves and re-enters
    // composition.
    val selectedValue = remember {
        mutableStateOf(
            MmkvHolder.mmkvStore.getInt(item.key, item.defaultValue)
        )
    }
    // This runs on every recomposition, so it logs each time the selection state changes.
    RenderRegistry.log("selectedValue = ${selectedValue.value}")

    // Only keys with this prefix get a SoundPool and loaded clips. Every other radio group gets a
    // null pool and the placeholder IDs [0, 0, 0].
    val isShutterSound = item.key.startsWith("shutter_sound_")
    
    // 初始化 SoundPool（仅在快门声音时）
    val soundPool = remember {
        // The pool is created once for this composable's lifetime. With one stream, only one clip
        // sounds at a time.
        if (isShutterSound) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            if (audioAttributes != null) {
                SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(audioAttributes)
                    .build()
            } else {
                SoundPool(1, AudioManager.STREAM_SYSTEM, 0)
            }
        } else null
    }
    
    // 预加载所有快门音效文件到 SoundPool 并存储 sound IDs
    val soundIds = remember {
        // Index 0, 1 and 2 map to the three clips. Each load call returns the SoundPool ID stored
        // at that index, so soundIds[value] is the clip for option value 0..2. Loading is
        // asynchronous, so a tap before a clip finishes loading may play nothing. The else branch
        // never runs because the indices stop at 2.
        soundPool?.takeIf { isShutterSound }?.run {
            IntArray(3) { index ->
                val resId = when (index) {
                    0 -> R.raw.shutter_a
                    1 -> R.raw.shutter_b
                    2 -> R.raw.shutter_c
                    else -> 0
                }
                load(context, resId, 1)
            }
        } ?: intArrayOf(0, 0, 0)
    }
    
    // 清理资源
    DisposableEffect(Unit) {
        // Releasing here frees the loaded clips when the group leaves the screen. Keying the
        // effect on Unit means this runs once, at disposal, not on each recomposition.
        onDispose {
            soundPool?.release()
        }
    }
    
    // 播放快门音效函数
    fun playShutterSound(value: Int) {
        // Only shutter-sound groups make noise. Other radio groups return at once.
        if (!isShutterSound) return
        
        // Without a pool, the clip is played through a one-off MediaPlayer. That player releases
        // itself on completion or on error, so nothing keeps a reference to it. Values outside
        // 0..2 return without sound.
        if (soundPool == null || soundIds == null) {
            // 如果 SoundPool 不可用，尝试直接播放 MediaPlayer
            val resId = when (value) {
                0 -> R.raw.shutter_a
                1 -> R.raw.shutter_b
                2 -> R.raw.shutter_c
                else -> return
            }
            try {
                val mediaPlayer = android.media.MediaPlayer.create(context, resId)
                mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC)
                mediaPlayer.setOnCompletionListener { mp ->
                    mp.release()
                }
                mediaPlayer.setOnErrorListener { mp, _, _ ->
                    mp.release()
                    true
                }
                mediaPlayer.start()
            } catch (e: Exception) {
                RenderRegistry.log("播放快门音效失败（MediaPlayer回退），视图: $value, 资源ID: $resId, 错误: ${e.message}")
            }
            return
        }
        
        try {
            // Here out-of-range values are clamped instead of skipped. For example, value 5 plays
            // soundIds[2] and -1 plays soundIds[0]. The MediaPlayer paths instead return silently
            // for those values.
            val soundId = soundIds!![value.coerceIn(0, 2)]
            soundPool!!.play(soundId, 1f, 1f, 1, 0, 1f)
            RenderRegistry.log("播放快门音效，视图: $value, 音效ID: $soundId")
        } catch (e: Exception) {
            // If SoundPool playback throws, the same MediaPlayer fallback is tried. The safe calls
            // cover MediaPlayer.create returning null when it cannot prepare the clip.
            RenderRegistry.log("播放快门音效失败，视图: $value, 错误: ${e.message}")
            // 如果 SoundPool 后台播放失败，尝试使用 MediaPlayer 作为回退
            val resId = when (value) {
                0 -> R.raw.shutter_a
                1 -> R.raw.shutter_b
                2 -> R.raw.shutter_c
                else -> return
            }
            try {
                val mediaPlayer = android.media.MediaPlayer.create(context, resId)
                mediaPlayer?.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC)
                mediaPlayer?.setOnCompletionListener { mp ->
                    mp.release()
                }
                mediaPlayer?.setOnErrorListener { mp, _, _ ->
                    mp.release()
                    true
                }
                mediaPlayer?.start()
                RenderRegistry.log("回退到MediaPlayer播放快门音效，视图: $value, 资源ID: $resId")
            } catch (e2: Exception) {
                RenderRegistry.log("MediaPlayer回退也失败，视图: $value, 资源ID: $resId, 错误: ${e2.message}")
            }
        }
    }

    // Options are drawn in list order, with a divider before every option except the first.
    Column {
        item.options.forEachIndexed { index, option ->
            if (index > 0) {
                // The divider is light gray only when the background is exactly Color.White; any
                // other background uses the theme's divider color. SettingSectionView uses the
                // same rule between its items.
                Divider(
                    color = if (colors.background == Color.White) 
                        Color(0xFFF0F0F0) 
                    else colors.divider,
                    thickness = 1.dp,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }

            // The keys rebuild the click handler when the pool, sounds, option or item change. The
            // handler (RadioOptionSelectAction) plays the sound first, then updates the checkmark,
            // persists the choice, so the next composition's initial read from the store shows it,
            // reports it and hands dial and flash choices to the device.
            val onClickLambda = remember(isShutterSound, soundPool, option, soundIds, item, context) {
                RadioOptionSelectAction(isShutterSound, soundPool, option, soundIds, item, context, selectedValue) as () -> Unit
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClickLambda)
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = context.getString(option.titleRes),
                    color = colors.primaryText,
                    fontSize = 16.sp,
                    modifier = Modifier.weight(1f)
                )
                
                // The checkmark is compared by value, not by index. If the stored int matches no
                // option's value, for example a stale value, no row shows a checkmark.
                if (selectedValue.value == option.value) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = "已选中",
                        tint = colors.checkIcon,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
    }
}

/**
 * Picks the composable for an item by its ConfigItem subtype. Each subtype gets its own row
 * layout.
 */
@JvmName("settingItemView")
@Composable
fun SettingItemView(
    item: ConfigItem,
    colors: SettingsColors
) {
    when (item) {
        is ConfigItem.Switch -> SwitchSettingItem(item, colors)
        is ConfigItem.RadioGroup -> RadioGroupSettingItem(item, colors)
        is ConfigItem.Slider -> SliderSettingItem(item, colors)
        is ConfigItem.Text -> TextSettingItem(item, colors)
    }
}

@JvmName("settingSectionView")
@Composable
fun SettingSectionView(
    section: SettingSection,
    colors: SettingsColors
) {
    val context = LocalContext.current
    
    // A titleRes of 0 or less means the section has no heading. Valid resource IDs are positive,
    // so 0 works as "none".
    if (section.titleRes > 0) {
        Text(
            text = context.getString(section.titleRes),
            color = if (colors.background == Color.White) 
                Color(0x660D0D10) 
            else colors.secondaryText,
            fontSize = 14.sp,
            modifier = Modifier
                .padding(start = 20.dp, bottom = 5.dp),
            fontWeight = FontWeight.Normal
        )
    }

    // The full-width Box centers the fixed 353dp card horizontally, and the vertical padding
    // spaces consecutive sections apart.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier.width(353.dp),
            shape = RoundedCornerShape(12.dp),
            backgroundColor = colors.cardBackground,
            elevation = 2.dp
        ) {
            Column(
                modifier = Modifier.padding(16.dp)
            ) {
                // Items are separated the same way as radio options: a divider goes before each
                // item after the first.
                section.items.forEachIndexed { index, item ->
                    if (index > 0) {
                        Divider(
                            color = if (colors.background == Color.White) 
                                Color(0xFFF0F0F0) 
                            else colors.divider,
                            thickness = 1.dp,
                            modifier = Modifier.padding(vertical = 4.dp)
                        )
                    }
                    SettingItemView(item as ConfigItem, colors)
                }
            }
        }
    }

    // A footer note appears below the card only when the section supplies a description resource.
    section.descriptionRes?.let { descRes ->
        Text(
            text = context.getString(descRes),
            color = colors.secondaryText,
            fontSize = 14.sp,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
        )
    }
}

@Composable
fun SettingsScreen(
    config: SettingsConfig,
    colors: SettingsColors,
    onBackClick: () -> Unit
) {
    val scrollState = rememberScrollState()
    val context = LocalContext.current
    WindowInsets.systemBars.asPaddingValues()

    // The status-bar padding comes before verticalScroll, so the inset stays fixed outside the
    // scrolling content. The whole page, header included, scrolls as one column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .statusBarsPadding()
            .verticalScroll(scrollState)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onBackClick
            ) {
                Icon(
                    imageVector = Icons.Default.ChevronLeft,
                    contentDescription = "返回",
                    tint = colors.primaryText
                )
            }
            
            Text(
                text = context.getString(config.titleRes),
                color = colors.titleText,
                fontSize = 18.sp,
                modifier = Modifier
                    .weight(1f)
                    .wrapContentWidth(Alignment.CenterHorizontally),
                fontWeight = FontWeight.Bold
            )
            
            // This spacer matches the 48dp IconButton on the left. With equal widths on both
            // sides, the weighted, centered title lines up with the screen's center, not just the
            // leftover space.
            Spacer(modifier = Modifier.width(48.dp))
        }

        val imageRes = config.deviceImageRes
        // The device picture appears only when the config provides one, and it is drawn at the
        // same 353dp width as the section cards.
        if (imageRes != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(imageRes),
                    contentDescription = "设备图片",
                    modifier = Modifier
                        .width(353.dp)
                        .height(160.dp)
                )
            }
        }

        config.sections.forEach { section ->
            SettingSectionView(section, colors)
        }

        Spacer(modifier = Modifier.height(32.dp))
    }
}

/**
 * The slider's stored value is an Int, but it is held here as a Float because the Slider works in
 * floats.
 */
@JvmName("sliderSettingItem")
@Composable
fun SliderSettingItem(
    item: ConfigItem.Slider,
    colors: SettingsColors
) {
    val context = LocalContext.current
    // The store is read once, like the other rows. A missing key yields item.defaultValue, which
    // is then converted to a float.
    val value = remember { 
        mutableStateOf(MmkvHolder.mmkvStore.getInt(item.key, item.defaultValue).toFloat())
    }
    
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = context.getString(item.titleRes),
                color = colors.primaryText,
                fontSize = 16.sp,
                modifier = Modifier.weight(1f)
            )
            // The label shows the current whole value followed by the item's unit text, updating
            // live while the thumb moves.
            Text(
                text = "${value.value.toInt()}${item.unit}",
                color = colors.accent,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        
        // onValueChange drops the fraction, so a drag to 37.8 sets 37.0. This keeps the thumb and
        // the label on whole numbers. The store is written only in onValueChangeFinished, so one
        // drag causes one write, on release, not one per movement.
        Slider(
            value = value.value,
            onValueChange = {
              value.value=it.toInt().toFloat()
            },
            valueRange = item.minValue.toFloat()..item.maxValue.toFloat(),
            onValueChangeFinished = {
                MmkvHolder.mmkvStore.putInt(item.key, value.value.toInt())
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            colors = SliderDefaults.colors(
                activeTrackColor = colors.accent,
                inactiveTrackColor = colors.inactiveTrack,
                thumbColor = colors.accent
            )
        )

        // 添加设置说明
        item.descriptionRes?.let { descRes ->
            Text(
                text = context.getString(descRes),
                color = colors.secondaryText,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}

/**
 * A toggle row that reads its start state once and saves on every change.
 */
@JvmName("switchSettingItem")
@Composable
fun SwitchSettingItem(
    item: ConfigItem.Switch,
    colors: SettingsColors
) {
    val context = LocalContext.current
    // The start state comes from the store, or from item.defaultValue when the key is absent.
    val checked = remember { 
        mutableStateOf(MmkvHolder.mmkvStore.getBoolean(item.key, item.defaultValue))
    }
    
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = context.getString(item.titleRes),
                color = colors.primaryText,
                fontSize = 16.sp,
                modifier = Modifier.weight(1f)
            )
            
            // Each toggle updates the local state for immediate redraw and writes the new boolean
            // to the store at once. Unlike the slider, there is no deferred save.
            Switch(
                checked = checked.value,
                onCheckedChange = {
                    checked.value = it
                    MmkvHolder.mmkvStore.putBoolean(item.key, it)
                },
                colors = SwitchDefaults.colors(
                    checkedTrackColor = colors.accent,
                    checkedThumbColor = Color.White,
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = colors.inactiveTrack
                )
            )
        }

        item.descriptionRes?.let { descRes ->
            Text(
                text = context.getString(descRes),
                color = colors.secondaryText,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 12.dp)
            )
        }
    }
}

/**
 * A read-only row with a title and an optional description. It neither reads nor writes the store.
 */
@JvmName("textSettingItem")
@Composable
fun TextSettingItem(
    item: ConfigItem.Text,
    colors: SettingsColors
) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp)
    ) {
        Text(
            text = context.getString(item.titleRes),
            color = colors.primaryText,
            fontSize = 16.sp
        )
        item.descriptionRes?.let { descRes ->
            Text(
                text = context.getString(descRes),
                color = colors.secondaryText,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
