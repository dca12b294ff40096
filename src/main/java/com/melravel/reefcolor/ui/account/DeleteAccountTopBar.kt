package com.melravel.reefcolor.ui.account

import androidx.compose.runtime.Composable

/** Parts of the delete-account top bar. */
object DeleteAccountTopBar {
    /** The bar shows no title text; the step content carries the headings. */
    val title: @Composable () -> Unit = {}
}
