// Stand-in for the SenseTime effects SDK's (com.syvavan.stmobile, not served anywhere) effects
// engine, a native GPU renderer that is not rebuilt here. Without a licence (STLicenseUtils) the
// engine refuses: every call answers NOT_LICENSED and renders nothing, so the output keeps the
// target texture it was given.
package com.syvavan.stmobile.engine;

import android.content.Context;

import com.syvavan.stmobile.engine.glutils.STEffectsInput;
import com.syvavan.stmobile.engine.glutils.STEffectsOutput;

public class STEffectsEngine {
    private static final int NOT_LICENSED = -1;

    public int init(Context context, int renderMode) {
        return NOT_LICENSED;
    }

    public int setBeauty(int type, String path) {
        return NOT_LICENSED;
    }

    public int setBeautyStrength(int type, float strength) {
        return NOT_LICENSED;
    }

    public int processTexture(STEffectsInput input, STEffectsOutput output) {
        return NOT_LICENSED;
    }

    public void release() {
    }
}
