// Stand-in for the SenseTime render SDK's (com.sensetime.renderlib, not served anywhere) class
// that loads its native library: EffectAPI, Effect, ColorConvert and StickerManager call
// ensureLoaded() before their native methods. The GPU renderer is native and is not rebuilt here,
// so nothing is loaded: each native call then fails with UnsatisfiedLinkError, which is how the
// licence check (EffectAPI.initLicense) refuses.
package com.sensetime.renderlib;

public final class AppColors {
    private AppColors() {
    }

    public static void ensureLoaded() {
    }
}
