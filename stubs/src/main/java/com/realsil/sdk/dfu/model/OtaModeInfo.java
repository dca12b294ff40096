// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): an OTA mode
// the device supports.
package com.realsil.sdk.dfu.model;

public class OtaModeInfo {
    public final int otaMode;

    public OtaModeInfo(int otaMode) {
        this.otaMode = otaMode;
    }
}
