package com.melravel.reefcolor.ui.reef

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.callbacks.EditorWatermarkDraft
import com.melravel.reefcolor.R
import com.melravel.reefcolor.ui.frameStyleOptionsRow
import com.melravel.reefcolor.ui.labeledSwitch
import com.melravel.reefcolor.ui.layoutOptionsRow
import com.melravel.reefcolor.ui.watermark.WatermarkSettingsManager
import theme.AccentColor

/**
 * The editor's watermark panel: edits the settings held in [editorDraft] (loaded from
 * [settingsStore] when no draft exists yet); Cancel and Apply report to the caller, and back
 * closes the panel keeping the draft.
 */
@Composable
fun EditorWatermarkPanel(
    height: Dp,
    settingsStore: WatermarkSettingsManager,
    isPhoto: Boolean,
    editorDraft: MutableState<EditorWatermarkDraft?>,
    onClose: () -> Unit,
    onCancel: () -> Unit,
    onApply: () -> Unit,
) {
    LaunchedEffect(isPhoto) {
        if (editorDraft.value == null) {
            editorDraft.value = EditorWatermarkDraft(isPhoto, settingsStore.loadSettings(isPhoto), null, null)
        }
    }
    BackHandler(onBack = onClose)
    val draft = editorDraft.value
    Column(
        Modifier.fillMaxWidth().height(height).background(Color(0xFF1C1C1C)).padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.cancel), Modifier.clickable(onClick = onCancel), color = Color.White, fontSize = 14.sp)
            Text(stringResource(R.string.editor_tab_watermark), Modifier.weight(1f).padding(horizontal = 8.dp), color = Color.White, fontSize = 16.sp)
            Text(stringResource(R.string.confirm), Modifier.clickable(onClick = onApply), color = AccentColor, fontSize = 14.sp)
        }
        if (draft != null) {
            val settings = draft.settings
            labeledSwitch(R.string.editor_tab_watermark, settings.enabled) {
                editorDraft.value = draft.copy(settings = settings.copy(enabled = it))
            }
            Row(Modifier.padding(horizontal = 16.dp)) {
                frameStyleOptionsRow(settings.frameStyle, { editorDraft.value = draft.copy(settings = settings.copy(frameStyle = it)) }, settings.enabled, AccentColor)
            }
            Row(Modifier.padding(horizontal = 16.dp)) {
                layoutOptionsRow(settings.layoutType, settings.enabled) { editorDraft.value = draft.copy(settings = settings.copy(layoutType = it)) }
            }
        }
    }
}
