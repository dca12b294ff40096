// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): the settings an
// update runs with.
package com.realsil.sdk.dfu.model;

public class DfuConfig {
    private int otaWorkMode;

    public void setOtaWorkMode(int otaWorkMode) {
        this.otaWorkMode = otaWorkMode;
    }
}
