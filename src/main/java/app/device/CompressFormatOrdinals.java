/*
 * Switch case table for Bitmap.CompressFormat. PNG's ordinal maps to case 1 and WEBP's to case 2.
 * Every other format keeps 0, which selects a switch's default branch. Each assignment catches
 * NoSuchFieldError, so a missing constant leaves its slot at 0.
 */
package app.device;

import android.graphics.Bitmap;

/** Case table used by switches over the bitmap compress format. */
public abstract class CompressFormatOrdinals {
    public static final int[] $SwitchMap$android$graphics$Bitmap$CompressFormat;

    static {
        // The array holds one slot per format, indexed by ordinal.
        int[] mapping = new int[Bitmap.CompressFormat.values().length];
        try {
            mapping[Bitmap.CompressFormat.PNG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Bitmap.CompressFormat.WEBP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$android$graphics$Bitmap$CompressFormat = mapping;
    }
}
