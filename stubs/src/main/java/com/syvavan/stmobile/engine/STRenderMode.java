// Stand-in for the SenseTime effects SDK's (com.syvavan.stmobile, not served anywhere) render
// mode: live preview or a still image, passed to STEffectsEngine.init as its number.
package com.syvavan.stmobile.engine;

public enum STRenderMode {
    PREVIEW(0), IMAGE(1);

    private final int mode;

    STRenderMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
