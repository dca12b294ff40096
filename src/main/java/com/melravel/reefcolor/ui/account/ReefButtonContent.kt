/*
 * Draws a button label as bold 16sp text, wrapped as a composable row-content lambda whose color
 * depends on the enabled flag.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class ReefButtonContent(
    private val text: String,
    private val enabled: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        p1: RowScope,
    ) {
        val text = text
        val enabled = enabled
        // Enabled buttons get white text, and disabled ones use the theme's hint color instead.
        val color = if (enabled) Color.White else AccountTheme.hintColor
        Text(
            text = text,
            color = color,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
