// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): the flags
// describing a firmware bin file, set through its builder.
package com.realsil.sdk.dfu.image;

public final class BinIndicator {
    public final boolean otaSupported;
    public final boolean commonImage;
    public final boolean bankSupported;

    BinIndicator(Builder builder) {
        otaSupported = builder.otaSupported;
        commonImage = builder.commonImage;
        bankSupported = builder.bankSupported;
    }

    public static final class Builder {
        boolean otaSupported;
        boolean commonImage;
        boolean bankSupported;

        public Builder otaSupported(boolean value) {
            otaSupported = value;
            return this;
        }

        public Builder commonImage(boolean value) {
            commonImage = value;
            return this;
        }

        public Builder bankSupported(boolean value) {
            bankSupported = value;
            return this;
        }
    }
}
