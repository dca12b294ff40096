/*
 * Supplies a button's row content as a composable lambda. The integer given at construction picks
 * one of three text styles, and the label is always the text shown or formatted in.
 */
package com.melravel.reefcolor.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R

class ButtonContentLambda(
    private val label: String,
    private val kind: Int,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        p1: RowScope,
    ) {
        val kind = kind
        val label = label
        when (kind) {
            // Kind 0 passes the label as the format argument of the btn_continue_label string
            // resource and draws the result in bold white at 16sp.
            0 -> {
                Text(
                    text = stringResource(R.string.btn_continue_label, label),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Kind 1 keeps Text's default size and weight and only applies the theme's error
            // color.
            1 -> {
                Text(text = label, color = AccountTheme.errorColor)
            }

            else -> {
                // Any other kind, negatives included, shows the raw label in kind 0's bold white
                // 16sp style, without the resource formatting.
                Text(
                    text = label,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
