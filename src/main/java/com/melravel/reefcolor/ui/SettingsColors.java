package com.melravel.reefcolor.ui;

import androidx.compose.ui.graphics.Color;

/**
 * Ten packed Compose color values for the settings screen. Each long is a Color's packed value, so
 * it is compared, hashed and printed through Color's helpers rather than as a plain number.
 */
public final class SettingsColors {
    public final long background;
    public final long cardBackground;
    public final long titleText;
    public final long primaryText;
    public final long secondaryText;
    public final long divider;
    public final long backIcon;
    public final long checkIcon;
    public final long accent;
    public final long inactiveTrack;

    public SettingsColors(long background, long cardBackground, long titleText, long primaryText, long secondaryText, long divider, long backIcon, long checkIcon, long accent, long inactiveTrack) {
        this.background = background;
        this.cardBackground = cardBackground;
        this.titleText = titleText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.divider = divider;
        this.backIcon = backIcon;
        this.checkIcon = checkIcon;
        this.accent = accent;
        this.inactiveTrack = inactiveTrack;
    }

    /**
     * Two instances are equal only when all ten colors match under Color's own equality.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SettingsColors)) {
            return false;
        }
        SettingsColors settingsColors = (SettingsColors) other;
        return Color.equals_impl0(this.background, settingsColors.background) && Color.equals_impl0(this.cardBackground, settingsColors.cardBackground) && Color.equals_impl0(this.titleText, settingsColors.titleText) && Color.equals_impl0(this.primaryText, settingsColors.primaryText) && Color.equals_impl0(this.secondaryText, settingsColors.secondaryText) && Color.equals_impl0(this.divider, settingsColors.divider) && Color.equals_impl0(this.backIcon, settingsColors.backIcon) && Color.equals_impl0(this.checkIcon, settingsColors.checkIcon) && Color.equals_impl0(this.accent, settingsColors.accent) && Color.equals_impl0(this.inactiveTrack, settingsColors.inactiveTrack);
    }

    /**
     * Reads the same ten fields that equals compares, so equal instances hash alike. A new color
     * has to be added to equals, hashCode and toString together.
     */
    @Override
    public int hashCode() {
        // Each color is folded into the running hash with the multiplier 31.
        int result = Color.hashCode_impl(this.background) * 31;
        result = androidx.collection.a_2.e(this.cardBackground, result, 31);
        result = androidx.collection.a_2.e(this.titleText, result, 31);
        result = androidx.collection.a_2.e(this.primaryText, result, 31);
        result = androidx.collection.a_2.e(this.secondaryText, result, 31);
        result = androidx.collection.a_2.e(this.divider, result, 31);
        result = androidx.collection.a_2.e(this.backIcon, result, 31);
        result = androidx.collection.a_2.e(this.checkIcon, result, 31);
        result = androidx.collection.a_2.e(this.accent, result, 31);
        // The last color is added without another multiply, which ends the chain.
        return Color.hashCode_impl(this.inactiveTrack) + result;
    }

    /**
     * Produces "SettingsColors(background=..., ..., inactiveTrack=...)" in field order. Each value
     * uses Color's own text form.
     */
    @Override
    public String toString() {
        String backgroundText = Color.toString_impl(this.background);
        String cardBackgroundText = Color.toString_impl(this.cardBackground);
        String titleTextText = Color.toString_impl(this.titleText);
        String primaryTextText = Color.toString_impl(this.primaryText);
        String secondaryTextText = Color.toString_impl(this.secondaryText);
        String dividerText = Color.toString_impl(this.divider);
        String backIconText = Color.toString_impl(this.backIcon);
        String checkIconText = Color.toString_impl(this.checkIcon);
        String accentText = Color.toString_impl(this.accent);
        String inactiveTrackText = Color.toString_impl(this.inactiveTrack);
        // The literal separators carry the field names, so they must stay in step with the order
        // of the values passed between them.
        StringBuilder builder = androidx.camera.camera2.compat.quirk.a_2.x("SettingsColors(background=", backgroundText, ", cardBackground=", cardBackgroundText, ", titleText=");
        androidx.collection.a_2.B(builder, titleTextText, ", primaryText=", primaryTextText, ", secondaryText=");
        androidx.collection.a_2.B(builder, secondaryTextText, ", divider=", dividerText, ", backIcon=");
        androidx.collection.a_2.B(builder, backIconText, ", checkIcon=", checkIconText, ", accent=");
        builder.append(accentText);
        builder.append(", inactiveTrack=");
        builder.append(inactiveTrackText);
        builder.append(")");
        return builder.toString();
    }
}
