/*
 * Immutable snapshot of a zoom fill light. It holds interpreted brightness, color temperature,
 * focal length and power flag, the battery level, and the raw counterparts of the first four.
 * equals, hashCode and toString cover all nine fields. The static copy method builds a new
 * snapshot, with a bit mask choosing field by field between the old value and an argument.
 */
package app.device;

import dfu.util.DfuUtils;

public final class ZoomFillLightState {
    public final int brightness;
    public final int colorTemperature;
    public final int focalLength;
    public final boolean isPowerOn;
    public final int batteryLevel;
    public final int rawBrightness;
    public final int rawColorTemperature;
    public final int rawFocalLength;
    public final int rawPowerState;

    /**
     * The parameter order differs from the field order: batteryLevel comes fourth, before the raw
     * values, and isPowerOn comes last. Positional calls must follow this order.
     */
    public ZoomFillLightState(int brightness, int colorTemperature, int focalLength, int batteryLevel, int rawBrightness, int rawColorTemperature, int rawFocalLength, int rawPowerState, boolean isPowerOn) {
        this.brightness = brightness;
        this.colorTemperature = colorTemperature;
        this.focalLength = focalLength;
        this.isPowerOn = isPowerOn;
        this.batteryLevel = batteryLevel;
        this.rawBrightness = rawBrightness;
        this.rawColorTemperature = rawColorTemperature;
        this.rawFocalLength = rawFocalLength;
        this.rawPowerState = rawPowerState;
    }

    /** Builds a new state; a set bit in the mask keeps the given state's field, a clear bit takes the argument. The battery level is always kept. */
    public static ZoomFillLightState copy(ZoomFillLightState zoomFillLightState, int brightness, int colorTemperature, int focalLength, boolean isPowerOn, int rawBrightness, int rawColorTemperature, int rawFocalLength, int rawPowerState, int mask) {
        // Bits 1, 2, 4 and 8 select the interpreted fields, and bits 32, 64, 128 and 256 the raw
        // fields. Bit 16 is never tested. For example, mask 15 keeps all four interpreted values
        // and takes all four raw values from the arguments.
        int i9 = (mask & 1) != 0 ? zoomFillLightState.brightness : brightness;
        int i10 = (mask & 2) != 0 ? zoomFillLightState.colorTemperature : colorTemperature;
        int i11 = (mask & 4) != 0 ? zoomFillLightState.focalLength : focalLength;
        boolean z2 = (mask & 8) != 0 ? zoomFillLightState.isPowerOn : isPowerOn;
        // The arguments are passed in constructor order, so batteryLevel goes fourth and the power
        // flag z2 last.
        return new ZoomFillLightState(i9, i10, i11, zoomFillLightState.batteryLevel, (mask & 32) != 0 ? zoomFillLightState.rawBrightness : rawBrightness, (mask & 64) != 0 ? zoomFillLightState.rawColorTemperature : rawColorTemperature, (mask & 128) != 0 ? zoomFillLightState.rawFocalLength : rawFocalLength, (mask & 256) != 0 ? zoomFillLightState.rawPowerState : rawPowerState, z2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZoomFillLightState)) {
            return false;
        }
        ZoomFillLightState zoomFillLightState = (ZoomFillLightState) obj;
        // Every field, battery level included, must match.
        return this.brightness == zoomFillLightState.brightness && this.colorTemperature == zoomFillLightState.colorTemperature && this.focalLength == zoomFillLightState.focalLength && this.isPowerOn == zoomFillLightState.isPowerOn && this.batteryLevel == zoomFillLightState.batteryLevel && this.rawBrightness == zoomFillLightState.rawBrightness && this.rawColorTemperature == zoomFillLightState.rawColorTemperature && this.rawFocalLength == zoomFillLightState.rawFocalLength && this.rawPowerState == zoomFillLightState.rawPowerState;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order with multiplier 31, using
        // DfuUtils.hashCombineBoolean for isPowerOn, and adds rawPowerState's hash last.
        return Integer.hashCode(this.rawPowerState) + DfuUtils.hashCombineInt(this.rawFocalLength, DfuUtils.hashCombineInt(this.rawColorTemperature, DfuUtils.hashCombineInt(this.rawBrightness, DfuUtils.hashCombineInt(this.batteryLevel, DfuUtils.hashCombineBoolean(DfuUtils.hashCombineInt(this.focalLength, DfuUtils.hashCombineInt(this.colorTemperature, Integer.hashCode(this.brightness) * 31, 31), 31), 31, this.isPowerOn), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        // Fields are printed in declaration order. DfuUtils.appendStringInt appends the closing
        // text and the last field.
        StringBuilder sb = new StringBuilder("ZoomFillLightState(brightness=");
        sb.append(this.brightness);
        sb.append(", colorTemperature=");
        sb.append(this.colorTemperature);
        sb.append(", focalLength=");
        sb.append(this.focalLength);
        sb.append(", isPowerOn=");
        sb.append(this.isPowerOn);
        sb.append(", batteryLevel=");
        sb.append(this.batteryLevel);
        sb.append(", rawBrightness=");
        sb.append(this.rawBrightness);
        sb.append(", rawColorTemperature=");
        sb.append(this.rawColorTemperature);
        sb.append(", rawFocalLength=");
        sb.append(this.rawFocalLength);
        sb.append(", rawPowerState=");
        return DfuUtils.appendStringInt(sb, ")", this.rawPowerState);
    }
}
