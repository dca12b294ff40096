// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): formats the
// versions held in an OtaDeviceInfo.
package com.realsil.sdk.dfu.model;

public class DeviceInfoWrapper {
    private final OtaDeviceInfo info;

    public DeviceInfoWrapper(OtaDeviceInfo info) {
        this.info = info;
    }

    /** The patch extension image version as major.minor.revision, one byte each. */
    public String formatPatchExtImageVersionOld() {
        int v = info == null ? 0 : info.patchExtImageVersion;
        return ((v >> 16) & 0xFF) + "." + ((v >> 8) & 0xFF) + "." + (v & 0xFF);
    }
}
