// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): the adapter that
// talks to the device during an update. No Realtek device is reachable here, so a connection never
// opens, nothing is flashed, and abort, disconnect and close have nothing to end.
package com.realsil.sdk.dfu.utils;

public class DfuAdapter {
    public void abort() {
    }

    public void disconnect() {
    }

    public void close() {
    }
}
