/*
 * Immutable set of resource identifiers for a device's wheel-function and wakeup-key settings
 * screens, plus a flag for prepending a zoom dial option. Instances are compared, hashed and
 * printed over all eight fields. The static copy method derives a new config from an existing one,
 * with a bit mask choosing field by field between the old value and a replacement.
 */
package app.device;

import dfu.util.DfuUtils;

public final class DeviceDisplayConfig {
    public final int detailWheelFunctionTitleRes;
    public final int wheelFunctionSettingTitleRes;
    public final int wheelFunctionSettingDescriptionRes;
    public final int wheelFunctionSettingImageRes;
    public final int wakeupKeyTitleRes;
    public final int wakeupKeySettingImageRes;
    public final int adjustExposureWhenFocusDescriptionRes;
    /**
     * copy sets this to true whenever mask bit 128 is clear.
     */
    public final boolean prependZoomDialOption;

    public DeviceDisplayConfig(int detailWheelFunctionTitleRes, int wheelFunctionSettingTitleRes, int wheelFunctionSettingDescriptionRes, int wheelFunctionSettingImageRes, int wakeupKeyTitleRes, int wakeupKeySettingImageRes, int adjustExposureWhenFocusDescriptionRes, boolean prependZoomDialOption) {
        this.detailWheelFunctionTitleRes = detailWheelFunctionTitleRes;
        this.wheelFunctionSettingTitleRes = wheelFunctionSettingTitleRes;
        this.wheelFunctionSettingDescriptionRes = wheelFunctionSettingDescriptionRes;
        this.wheelFunctionSettingImageRes = wheelFunctionSettingImageRes;
        this.wakeupKeyTitleRes = wakeupKeyTitleRes;
        this.wakeupKeySettingImageRes = wakeupKeySettingImageRes;
        this.adjustExposureWhenFocusDescriptionRes = adjustExposureWhenFocusDescriptionRes;
        this.prependZoomDialOption = prependZoomDialOption;
    }

    /** Builds a new config; a set bit in the mask keeps the given config's field, a clear bit takes the fixed resource or argument. */
    public static DeviceDisplayConfig copy(DeviceDisplayConfig deviceDisplayConfig, int wheelFunctionSettingImageRes, int wakeupKeyTitleRes, int wakeupKeySettingImageRes, int mask) {
        // Bits 1, 2 and 4 keep the title and description fields. When a bit is clear, the field
        // falls back to a fixed constant, and the two title fields share the same constant. Bit 8
        // is never tested: wheelFunctionSettingImageRes always comes from the argument. For
        // example, mask 48 (16|32) keeps both wakeup-key fields, takes the fixed constants for the
        // other resources and the argument image, and sets the flag to true.
        int i5 = (mask & 1) != 0 ? deviceDisplayConfig.detailWheelFunctionTitleRes : 2131952010;
        int i6 = (mask & 2) != 0 ? deviceDisplayConfig.wheelFunctionSettingTitleRes : 2131952010;
        int i7 = (mask & 4) != 0 ? deviceDisplayConfig.wheelFunctionSettingDescriptionRes : 2131952011;
        // For the wakeup-key fields, a clear bit takes the matching argument rather than a
        // constant.
        int i8 = (mask & 16) != 0 ? deviceDisplayConfig.wakeupKeyTitleRes : wakeupKeyTitleRes;
        int i9 = (mask & 32) != 0 ? deviceDisplayConfig.wakeupKeySettingImageRes : wakeupKeySettingImageRes;
        int i10 = (mask & 64) != 0 ? deviceDisplayConfig.adjustExposureWhenFocusDescriptionRes : 2131952009;
        boolean z = (mask & 128) != 0 ? deviceDisplayConfig.prependZoomDialOption : true;
        return new DeviceDisplayConfig(i5, i6, i7, wheelFunctionSettingImageRes, i8, i9, i10, z);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof DeviceDisplayConfig)) {
                return false;
            }
            DeviceDisplayConfig deviceDisplayConfig = (DeviceDisplayConfig) obj;
            // Every field must match; a single difference makes the configs unequal.
            if (this.detailWheelFunctionTitleRes != deviceDisplayConfig.detailWheelFunctionTitleRes || this.wheelFunctionSettingTitleRes != deviceDisplayConfig.wheelFunctionSettingTitleRes || this.wheelFunctionSettingDescriptionRes != deviceDisplayConfig.wheelFunctionSettingDescriptionRes || this.wheelFunctionSettingImageRes != deviceDisplayConfig.wheelFunctionSettingImageRes || this.wakeupKeyTitleRes != deviceDisplayConfig.wakeupKeyTitleRes || this.wakeupKeySettingImageRes != deviceDisplayConfig.wakeupKeySettingImageRes || this.adjustExposureWhenFocusDescriptionRes != deviceDisplayConfig.adjustExposureWhenFocusDescriptionRes || this.prependZoomDialOption != deviceDisplayConfig.prependZoomDialOption) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the seven int fields in declaration order through DfuUtils.hashCombineInt with
        // multiplier 31, starting from detailWheelFunctionTitleRes times 31, and adds the flag's
        // hash last. Equal configs therefore hash equally.
        return Boolean.hashCode(this.prependZoomDialOption) + DfuUtils.hashCombineInt(this.adjustExposureWhenFocusDescriptionRes, DfuUtils.hashCombineInt(this.wakeupKeySettingImageRes, DfuUtils.hashCombineInt(this.wakeupKeyTitleRes, DfuUtils.hashCombineInt(this.wheelFunctionSettingImageRes, DfuUtils.hashCombineInt(this.wheelFunctionSettingDescriptionRes, DfuUtils.hashCombineInt(this.wheelFunctionSettingTitleRes, Integer.hashCode(this.detailWheelFunctionTitleRes) * 31, 31), 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        // Fields are listed in declaration order. DfuUtils.appendBoolString appends the flag
        // together with the closing text.
        StringBuilder sb = new StringBuilder("DeviceDisplayConfig(detailWheelFunctionTitleRes=");
        sb.append(this.detailWheelFunctionTitleRes);
        sb.append(", wheelFunctionSettingTitleRes=");
        sb.append(this.wheelFunctionSettingTitleRes);
        sb.append(", wheelFunctionSettingDescriptionRes=");
        sb.append(this.wheelFunctionSettingDescriptionRes);
        sb.append(", wheelFunctionSettingImageRes=");
        sb.append(this.wheelFunctionSettingImageRes);
        sb.append(", wakeupKeyTitleRes=");
        sb.append(this.wakeupKeyTitleRes);
        sb.append(", wakeupKeySettingImageRes=");
        sb.append(this.wakeupKeySettingImageRes);
        sb.append(", adjustExposureWhenFocusDescriptionRes=");
        sb.append(this.adjustExposureWhenFocusDescriptionRes);
        sb.append(", prependZoomDialOption=");
        return DfuUtils.appendBoolString(sb, this.prependZoomDialOption, ")");
    }
}
