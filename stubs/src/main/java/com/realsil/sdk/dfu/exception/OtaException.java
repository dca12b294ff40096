// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): an OTA
// error with its code.
package com.realsil.sdk.dfu.exception;

import com.realsil.sdk.dfu.DfuException;

public class OtaException extends DfuException {
    public OtaException(String message, int errCode) {
        super(message, errCode);
    }
}
