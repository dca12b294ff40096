/*
 * An exception that carries a numeric code, a message and an optional errorCode. getMessage
 * returns the stored message field, which is also passed to the Exception constructor.
 */
package com.melravel.reefcolor.network;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class ApiException extends Exception {
    public final int code;
    public final String message;
    public final Integer errorCode;

    public ApiException(int code, String message, Integer errorCode) {
        super(message);
        this.code = code;
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
