package com.melravel.reefcolor.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.melravel.reefcolor.R

/** Decoration box of the text input: shows a hint while the entered text is empty. */
class TextFieldPlaceholder(
    private val placeholder: String
) {
    /**
     * The hint is drawn only while placeholder is empty. innerTextField is always called once
     * after it, so the field draws over the hint and stays editable.
     */
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        if (placeholder.length == 0) {
            Text(
                text = stringResource(R.string.enter_email_address),
                color = Color(ThemeColors.sheetDivider.toULong()),
                fontSize = 12.sp
            )
        }
        innerTextField()
    }
}
