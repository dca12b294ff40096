// Stand-in for the SenseTime effects SDK's (com.syvavan.stmobile, not served anywhere) texture
// description: GL texture id, size and format (an STTextureFormat number).
package com.syvavan.stmobile.model;

public class STEffectTexture {
    private final int id;
    private final int width;
    private final int height;
    private final int format;

    public STEffectTexture(int id, int width, int height, int format) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.format = format;
    }
}
