/*
 * Immutable record of a colour correction strength, an effect strength and a flag for colour
 * correction mode. Its equality and hash follow the same three fields.
 */
package app.ui.callbacks;

import dfu.util.DfuUtils;

public final class StrengthConfig {
    public final float colorCorrectStrength;
    public final float effectStrength;
    public final boolean isColorCorrection;

    public StrengthConfig(float colorCorrectStrength, float effectStrength, boolean isColorCorrection) {
        this.colorCorrectStrength = colorCorrectStrength;
        this.effectStrength = effectStrength;
        this.isColorCorrection = isColorCorrection;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StrengthConfig)) {
            return false;
        }
        StrengthConfig strengthConfig = (StrengthConfig) other;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f. This
        // matches what Float.hashCode gives equal hashes to.
        return Float.compare(this.colorCorrectStrength, strengthConfig.colorCorrectStrength) == 0 && Float.compare(this.effectStrength, strengthConfig.effectStrength) == 0 && this.isColorCorrection == strengthConfig.isColorCorrection;
    }

    @Override
    public final int hashCode() {
        // Starts from the colour correction strength's hash times 31 and passes it through
        // DfuUtils.hashCombineFloat with the effect strength. The flag's Boolean hash is added at
        // the end.
        return Boolean.hashCode(this.isColorCorrection) + DfuUtils.hashCombineFloat(this.effectStrength, Float.hashCode(this.colorCorrectStrength) * 31, 31);
    }

    @Override
    public final String toString() {
        return DfuUtils.appendBoolString(new StringBuilder("StrengthConfig(colorCorrectStrength=").append(this.colorCorrectStrength).append(", effectStrength=").append(this.effectStrength).append(", isColorCorrection="), this.isColorCorrection, ")");
    }
}
