package com.melravel.reefcolor.ui;

import com.melravel.reefcolor.model.watermark.WatermarkIcon;
import com.melravel.reefcolor.ui.watermark.PatternType;

/**
 * Toggles the icon choice: a selected icon is cleared, an unselected one becomes the custom image.
 */
public final class WatermarkIconSelector implements d3.a_2 {
    public final boolean selected;
    public final d3.c onPatternChange;
    public final d3.c onIconUrlChange;
    public final WatermarkIcon icon;

    public WatermarkIconSelector(boolean z, d3.c valueCallback, d3.c valueCallback2, WatermarkIcon watermarkIcon) {
        this.selected = z;
        this.onPatternChange = valueCallback;
        this.onIconUrlChange = valueCallback2;
        this.icon = watermarkIcon;
    }

    @Override // d3.a_2
    public final Object invoke() {
        boolean z = this.selected;
        d3.c valueCallback = this.onIconUrlChange;
        d3.c valueCallback2 = this.onPatternChange;
        if (z) {
            // Pattern is updated before the URL in both branches. Clearing passes a null URL, so
            // the receiver must accept null.
            valueCallback2.invoke(PatternType.NONE);
            valueCallback.invoke(null);
        } else {
            valueCallback2.invoke(PatternType.CUSTOM_IMAGE);
            valueCallback.invoke(this.icon.getIconUrl());
        }
        return N2.o_2.a;
    }
}
