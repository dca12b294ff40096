// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): names of the
// OTA procedure states for log lines.
package com.realsil.sdk.dfu;

public final class DfuConstants {
    private DfuConstants() {
    }

    public static String parseOtaState(int state) {
        return "OTA state 0x" + Integer.toHexString(state);
    }
}
