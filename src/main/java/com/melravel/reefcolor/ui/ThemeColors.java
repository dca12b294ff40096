/*
 * Holds the fixed Compose colors and two size constants. Each color is built once, when the class
 * loads, from a packed ARGB number passed through ColorKt.Color, and is kept in its raw long form.
 * The two shared colors are copied from SharedColors at that same moment.
 */
package com.melravel.reefcolor.ui;

import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.unit.Dp;

import theme.SharedColors;

public abstract class ThemeColors {
    /**
     * Assigned in its declaration so that it is set before statusBarColor and navigationBarColor
     * copy it; Java runs static initializers in text order.
     */
    public static final long darkSurface = ColorKt.Color(4279045392L);
    public static final long onPrimary = ColorKt.Color(4294967295L);
    /**
     * Blank finals are assigned in the static block below, and each must be assigned exactly once
     * there or the class does not compile.
     */
    public static final long mutedText;
    public static final long subtleOverlay;
    public static final long accent;
    public static final long cardBackground;
    public static final long translucentCard;
    public static final long translucentPanel;
    public static final float iconSize;
    public static final float sheetHeight;
    public static final long sheetBackground;
    public static final long sheetMutedText;
    public static final long sheetPrimaryText;
    public static final long sheetSecondaryText;
    public static final long panelBackground;
    public static final long sheetBorder;
    public static final long sheetAccent;
    public static final long sheetSelected;
    public static final long sheetScrim;
    public static final long sheetDivider;
    public static final long sheetTrack;
    public static final long sheetPressed;
    public static final long sharedPrimary;
    public static final long sharedSecondary;
    public static final long sheetSurface;
    // The system bars take the dark screen background.
    public static final long statusBarColor = darkSurface;
    public static final long navigationBarColor = darkSurface;

    static {
        ColorKt.Color(4294967295L);
        ColorKt.Color(3019898879L);
        // Numbers above the int range are written as long literals; smaller ones go through the
        // int overload, which reads them the same way.
        mutedText = ColorKt.Color(1728053247);
        subtleOverlay = ColorKt.Color(536870911);
        accent = ColorKt.Color(4281247487L);
        ColorKt.Color(4279078143L);
        cardBackground = ColorKt.Color(4279308822L);
        ColorKt.Color(4279969592L);
        translucentCard = ColorKt.Color(3423605269L);
        translucentPanel = ColorKt.Color(2953974808L);
        iconSize = 22.0f;
        sheetHeight = 270.0f;
        sheetBackground = ColorKt.Color(4279177234L);
        // Same value as mutedText, kept under a separate name.
        sheetMutedText = ColorKt.Color(1728053247);
        sheetPrimaryText = ColorKt.Color(4292532954L);
        sheetSecondaryText = ColorKt.Color(2164260863L);
        panelBackground = ColorKt.Color(4281084972L);
        ColorKt.Color(3858759680L);
        ColorKt.Color(2566914048L);
        sheetBorder = ColorKt.Color(1090519039);
        // Same value as accent.
        sheetAccent = ColorKt.Color(4281247487L);
        ColorKt.Color(439265023);
        sheetSelected = ColorKt.Color(872415231);
        sheetScrim = ColorKt.Color(856493328);
        // Same value as subtleOverlay; sheetPressed and sheetSelected likewise share one value.
        sheetDivider = ColorKt.Color(536870911);
        sheetTrack = ColorKt.Color(452984831);
        sheetPressed = ColorKt.Color(872415231);
        // Copied as a primitive when the class loads, so later changes to SharedColors are not
        // seen here.
        sharedPrimary = SharedColors.primaryColor;
        sharedSecondary = SharedColors.secondaryColor;
        sheetSurface = ColorKt.Color(4280427046L);
    }

    /**
     * These static getters expose four of the colors; callers read the other fields directly.
     */
    public static long getSubtleOverlay() {
        return subtleOverlay;
    }

    public static long getDarkSurface() {
        return darkSurface;
    }

    public static long getTranslucentCard() {
        return translucentCard;
    }

    public static long getTranslucentPanel() {
        return translucentPanel;
    }
}
