package com.melravel.reefcolor.ui.account

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable

/** Parts of the delete-account top bar. */
object DeleteAccountTopBar {
    /** The bar shows no title text; the step content carries the headings. */
    val title: @Composable () -> Unit = {}

    /** The back arrow inside the bar's navigation button. */
    val iconContent: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = AccountTheme.whiteColor)
    }
}
