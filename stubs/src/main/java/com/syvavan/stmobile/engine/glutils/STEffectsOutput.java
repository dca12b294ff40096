// Stand-in for the SenseTime effects SDK's (com.syvavan.stmobile, not served anywhere) output of
// STEffectsEngine.processTexture: the target texture id and two optional buffers (the app passes
// none, so they are typed Object here).
package com.syvavan.stmobile.engine.glutils;

public class STEffectsOutput {
    private final int textureId;
    private final Object image;
    private final Object extra;

    public STEffectsOutput(int textureId, Object image, Object extra) {
        this.textureId = textureId;
        this.image = image;
        this.extra = extra;
    }

    public int getTextureId() {
        return textureId;
    }
}
