// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): what the SDK
// reads from a connected device. With no device reachable here it stays empty.
package com.realsil.sdk.dfu.model;

public class OtaDeviceInfo {
    public int patchExtImageVersion;
}
