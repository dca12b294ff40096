package com.melravel.reefcolor.ui.account;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.unit.Dp;

import com.melravel.reefcolor.ui.ThemeColors;

/**
 * Shared colors and sizes for the account screens. Color(long) reads each value as a packed
 * 0xAARRGGBB color.
 */
public abstract class AccountTheme {
    public static final long backgroundColor = ColorKt.Color(4279045392L);
    public static final long surfaceColor = ColorKt.Color(4280032286L);
    public static final long textColor = ColorKt.Color(4294967295L);
    public static final long secondaryTextColor = ColorKt.Color(4287532691L);
    public static final long borderColor = ColorKt.Color(4282927178L);
    /**
     * This value is taken from ThemeColors, so the accent follows the app theme rather than being
     * fixed here.
     */
    public static final long accentColor = ThemeColors.accent;
    public static final long errorColor = ColorKt.Color(4294916912L);
    public static final long fieldColor = ColorKt.Color(4281084974L);
    /**
     * Corners are 16 dp and input fields are 56 dp tall.
     */
    public static final RoundedCornerShape cornerShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(16));
    public static final float fieldHeight = Dp.constructor_impl(56);
    public static final long infoBackgroundColor = ColorKt.Color(4279378749L);
    public static final long infoBorderColor = ColorKt.Color(4282470244L);
}
