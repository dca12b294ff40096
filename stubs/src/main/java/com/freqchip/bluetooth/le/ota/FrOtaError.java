// Stand-in for Freqchip's OTA SDK error codes (com.freqchip.bluetooth.le.ota, a vendor jar served
// nowhere): the project's own paged-upload code (app.ota.OtaManager) reports its failures with
// these values.
package com.freqchip.bluetooth.le.ota;

public enum FrOtaError {
    CANCELLED,
    DISCONNECTED,
    WRITE_FAIL,
    TIMEOUT,
    INVALID_FILE,
    INTERNAL_ERROR
}
