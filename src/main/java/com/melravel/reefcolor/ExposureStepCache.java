/*
 * Immutable value of four exposure ints: a minimum, a maximum, and an increase and a decrease
 * step. It has field-by-field equality, a hash built from the same fields and a readable toString,
 * so it can serve as a map key or be compared to detect changes.
 */
package com.melravel.reefcolor;

import dfu.util.DfuUtils;

public final class ExposureStepCache {
    public final int minExposure;
    public final int maxExposure;
    public final int increaseStep;
    public final int decreaseStep;

    public ExposureStepCache(int minExposure, int maxExposure, int increaseStep, int decreaseStep) {
        this.minExposure = minExposure;
        this.maxExposure = maxExposure;
        this.increaseStep = increaseStep;
        this.decreaseStep = decreaseStep;
    }

    /**
     * Two instances are equal only when all four ints match; the checks return false at the first
     * field that differs.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ExposureStepCache)) {
            return false;
        }
        ExposureStepCache exposureStepCache = (ExposureStepCache) other;
        if (this.minExposure != exposureStepCache.minExposure) {
            return false;
        }
        if (this.maxExposure != exposureStepCache.maxExposure) {
            return false;
        }
        if (this.increaseStep != exposureStepCache.increaseStep) {
            return false;
        }
        return this.decreaseStep == exposureStepCache.decreaseStep;
    }

    public final int hashCode() {
        // Combines minExposure times 31 with maxExposure and then increaseStep through
        // DfuUtils.hashCombineInt, passing 31 each time, and adds decreaseStep's hash last. It
        // reads the same four fields as equals, so equal instances get equal hashes.
        return Integer.hashCode(this.decreaseStep) + DfuUtils.hashCombineInt(this.increaseStep, DfuUtils.hashCombineInt(this.maxExposure, Integer.hashCode(this.minExposure) * 31, 31), 31);
    }

    public final String toString() {
        // Builds the text up to "decreaseStep=". It then hands the builder, the closing ")" and
        // decreaseStep to DfuUtils.appendStringInt to finish the string.
        return DfuUtils.appendStringInt(new StringBuilder("ExposureStepCache(minExposure=").append(this.minExposure).append(", maxExposure=").append(this.maxExposure).append(", increaseStep=").append(this.increaseStep).append(", decreaseStep="), ")", this.decreaseStep);
    }
}
