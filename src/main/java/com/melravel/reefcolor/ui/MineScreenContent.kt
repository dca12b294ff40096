package com.melravel.reefcolor.ui

import account.AccountManager
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

/**
 * Composable wrapper that passes its state to mineScreen and sends edit requests and menu clicks
 * to the activity.
 */
class MineScreenContent(
    private val currentUser: AccountManager,
    private val showLoading: Int,
    private val onAction: (SettingItem) -> Unit,
    private val activity: MineActivity,
) {

    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        MineScreen(
            currentUser,
            showLoading,
            onAction,
            true,
            true,
            { _, _ -> activity.startToEditInfo() },
            { onItemMenuClickCallback(it, activity) },
        )
    }
}
