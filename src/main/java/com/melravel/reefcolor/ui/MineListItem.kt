package com.melravel.reefcolor.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material.Divider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import com.melravel.reefcolor.AppConfig
import theme.ReefColors
import app.camera2.CameraSettings

/**
 * Content of a settings list item: a column holding the settings group card.
 */
class MineListItem(
    val context: Context,
    val firstCallback: (SettingItem) -> Unit,
    val isEnabled: Boolean,
    val onAction: (CameraSettings, Boolean) -> Unit,
    val dataStore: CameraSettings,
    val secondCallback: (SettingItem) -> Unit,
    val soundEnabledState: MutableState<Boolean>,
    val soundTypeState: MutableState<Int>,
    val repoFlagState: MutableState<Boolean>,
    val repoValueState: MutableState<Int>,
) : @Composable (LazyItemScope) -> Unit {

    /**
     * Runs as the lazy list item's content; the LazyItemScope argument is taken only to match the
     * function type and is not used.
     */
    @Composable
    override fun invoke(scope: LazyItemScope): Unit {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every constructor value is passed on unchanged, in the order the card's lambda takes
            // them (its two Boolean states come before the Int one).
            SettingsGroupCard {
                ComposeScreenLambda(
                    context,
                    firstCallback,
                    isEnabled,
                    onAction,
                    dataStore,
                    secondCallback,
                    soundEnabledState,
                    repoFlagState,
                    soundTypeState,
                    repoValueState
                )(scope)
                Divider(modifier = Modifier.padding(horizontal = 16.dp), color = ReefColors.divider)
                // secondCallback is MineActionHandler 3: it keeps the chosen camera API and asks
                // to restart.
                CameraApiRow(AppConfig.Camera.apiType, secondCallback as (AppConfig.Camera.ApiType) -> Unit)
            }
        }
        return Unit
    }
}
