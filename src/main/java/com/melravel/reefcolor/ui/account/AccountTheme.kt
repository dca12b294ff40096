package com.melravel.reefcolor.ui.account

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import theme.ReefTypography as ThemeColors

/**
 * Shared colors and sizes for the account screens. Color(long) reads each value as a packed
 * 0xAARRGGBB color.
 */
object AccountTheme {
    val backgroundColor = Color(4279045392L)
    val surfaceColor = Color(4280032286L)
    val textColor = Color(4294967295L)
    val secondaryTextColor = Color(4287532691L)
    val borderColor = Color(4282927178L)
    /**
     * This value is taken from ThemeColors, so the accent follows the app theme rather than being
     * fixed here.
     */
    val accentColor = ThemeColors.accent
    val errorColor = Color(4294916912L)
    val fieldColor = Color(4281084974L)
    /**
     * Corners are 16 dp and input fields are 56 dp tall.
     */
    val cornerShape = RoundedCornerShape(16.dp)
    val fieldHeight = 56.dp
    val infoBackgroundColor = Color(4279378749L)
    val infoBorderColor = Color(4282470244L)

    // The names the account screens read: the page, field and text colours above, the accent
    // for links and enabled buttons, and buttons as tall as the fields.
    val primaryColor = backgroundColor
    val secondaryColor = fieldColor
    val whiteColor = textColor
    val hintColor = secondaryTextColor
    val linkColor = accentColor
    val disabledColor = borderColor
    val warningColor = errorColor
    val backIconTint = textColor
    val buttonHeight = fieldHeight
}
