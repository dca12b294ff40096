/*
 * Toggle action for a watermark icon tile: when the icon is already selected it sets the pattern
 * to NONE and the icon URL to null, otherwise it selects CUSTOM_IMAGE with this icon's URL.
 */
package com.melravel.reefcolor.ui;

import com.melravel.reefcolor.model.watermark.WatermarkIcon;
import com.melravel.reefcolor.ui.watermark.PatternType;

public final class WatermarkIconSelector implements kotlin.jvm.functions.Function0 {
    /**
     * Selection state captured when the tile was built; invoke does not re-check it.
     */
    public final boolean selected;
    public final kotlin.jvm.functions.Function1 onPatternChange;
    public final kotlin.jvm.functions.Function1 onIconUrlChange;
    public final WatermarkIcon icon;

    public WatermarkIconSelector(boolean z, kotlin.jvm.functions.Function1 valueCallback, kotlin.jvm.functions.Function1 valueCallback2, WatermarkIcon watermarkIcon) {
        this.selected = z;
        this.onPatternChange = valueCallback;
        this.onIconUrlChange = valueCallback2;
        this.icon = watermarkIcon;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        boolean z = this.selected;
        kotlin.jvm.functions.Function1 valueCallback = this.onIconUrlChange;
        kotlin.jvm.functions.Function1 valueCallback2 = this.onPatternChange;
        // In both branches the pattern is updated before the URL, so any effect of the URL
        // callback follows the pattern change.
        if (z) {
            valueCallback2.invoke(PatternType.NONE);
            valueCallback.invoke(null);
        } else {
            valueCallback2.invoke(PatternType.CUSTOM_IMAGE);
            valueCallback.invoke(this.icon.getIconUrl());
        }
        return kotlin.Unit.INSTANCE;
    }
}
