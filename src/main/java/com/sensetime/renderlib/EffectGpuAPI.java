/*
 * Fixes the parent's GPU flag to true for both init and release, selecting the texture path.
 */
package com.sensetime.renderlib;

import android.content.Context;

public class EffectGpuAPI extends EffectAPI {
    public EffectGpuAPI(Context context) {
        super(context);
    }

    public int init() {
        return super.init(true);
    }

    public int release() {
        return super.release(true);
    }
}
