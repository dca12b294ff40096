package com.melravel.reefcolor.ui

import account.AccountManager
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

/**
 * Composable wrapper that passes its state to mineScreen; permission requests go to a
 * MineContentLambda and capture mode changes to a MineActionHandler restart dialog.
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
            MineContentLambda(activity, 2) as (String, (Boolean) -> Unit) -> Unit,
            MineActionHandler(activity, 3) as (Int) -> Unit,
        )
    }
}
