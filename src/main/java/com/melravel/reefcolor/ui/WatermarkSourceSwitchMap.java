/*
 * Builds an int table indexed by WatermarkSource ordinal and sized to the enum's constant count,
 * mapping slot 1 to case 1 and slot 0 to case 2; any other slot keeps 0.
 */
package com.melravel.reefcolor.ui;

import com.melravel.reefcolor.ui.watermark.WatermarkSource;

public abstract class WatermarkSourceSwitchMap {
    public static final int[] $SwitchMap$com$melravel$reefcolor$ui$watermark$WatermarkSource;

    static {
        int[] iArr = new int[WatermarkSource.values().length];
        try {
            WatermarkSource source = WatermarkSource.LOCAL;
            iArr[1] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            WatermarkSource source2 = WatermarkSource.LOCAL;
            iArr[0] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        $SwitchMap$com$melravel$reefcolor$ui$watermark$WatermarkSource = iArr;
    }
}
