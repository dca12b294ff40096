/*
 * Immutable value holding brightness, colour temperature, focal length and a power flag, with
 * equality, hashing and text built from all four.
 */
package com.melravel.reefcolor.ui;

import dfu.util.DfuUtils;

public final class ZoomFillLightControlParams {
    public final int brightness;
    public final int colorTemperature;
    public final int focalLength;
    public final boolean isPowerOn;

    public ZoomFillLightControlParams(int brightness, int colorTemperature, int focalLength, boolean isPowerOn) {
        this.brightness = brightness;
        this.colorTemperature = colorTemperature;
        this.focalLength = focalLength;
        this.isPowerOn = isPowerOn;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZoomFillLightControlParams)) {
            return false;
        }
        ZoomFillLightControlParams zoomFillLightControlParams = (ZoomFillLightControlParams) obj;
        // Compares all four fields; a null argument fails the instanceof test and returns false.
        return this.brightness == zoomFillLightControlParams.brightness && this.colorTemperature == zoomFillLightControlParams.colorTemperature && this.focalLength == zoomFillLightControlParams.focalLength && this.isPowerOn == zoomFillLightControlParams.isPowerOn;
    }

    public int hashCode() {
        // Starts from brightness's hash times 31, folds in colorTemperature and focalLength
        // through DfuUtils.hashCombineInt with 31, then adds the boolean's hash. It reads exactly
        // the fields equals compares, so equal objects hash alike.
        return Boolean.hashCode(this.isPowerOn) + DfuUtils.hashCombineInt(this.focalLength, DfuUtils.hashCombineInt(this.colorTemperature, Integer.hashCode(this.brightness) * 31, 31), 31);
    }

    public String toString() {
        // For brightness 50, colorTemperature 5600 and focalLength 3, the builder holds
        // "ZoomFillLightControlParams(brightness=50, colorTemperature=5600, focalLength=3,
        // isPowerOn=" before DfuUtils.appendBoolString receives the flag and the closing
        // parenthesis.
        return DfuUtils.appendBoolString(new StringBuilder("ZoomFillLightControlParams(brightness=").append(this.brightness).append(", colorTemperature=").append(this.colorTemperature).append(", focalLength=").append(this.focalLength).append(", isPowerOn="), this.isPowerOn, ")");
    }
}
