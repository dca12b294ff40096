/*
 * Holds one settings row: its type, title, optional subtitle and icon resource.
 */
package com.melravel.reefcolor.ui

data class SettingItem(
    val type: SettingItemType,
    val title: String,
    val subtitle: String? = null,
    val iconRes: Int? = null
)
