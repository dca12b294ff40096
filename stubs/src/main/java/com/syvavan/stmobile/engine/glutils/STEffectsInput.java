// Stand-in for the SenseTime effects SDK's (com.syvavan.stmobile, not served anywhere) input of
// STEffectsEngine.processTexture: the texture, an optional image buffer (the app passes none, so
// it is typed Object here), two rotations, mirroring, a flag and the image format.
package com.syvavan.stmobile.engine.glutils;

import com.syvavan.stmobile.model.STEffectTexture;

public class STEffectsInput {
    private final STEffectTexture texture;
    private final Object image;
    private final int rotate;
    private final int frontRotate;
    private final boolean mirror;
    private final boolean flag;
    private final int format;

    public STEffectsInput(STEffectTexture texture, Object image, int rotate, int frontRotate,
                          boolean mirror, boolean flag, int format) {
        this.texture = texture;
        this.image = image;
        this.rotate = rotate;
        this.frontRotate = frontRotate;
        this.mirror = mirror;
        this.flag = flag;
        this.format = format;
    }
}
