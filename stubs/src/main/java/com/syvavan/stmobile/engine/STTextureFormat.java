// Stand-in for the SenseTime effects SDK's (com.syvavan.stmobile, not served anywhere) texture
// format, passed to STEffectTexture as its number. The caller writes 6 for a plain 2D texture;
// the external (OES) camera texture gets a number of its own.
package com.syvavan.stmobile.engine;

public enum STTextureFormat {
    FORMAT_TEXTURE_OES(1);

    private final int format;

    STTextureFormat(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }
}
