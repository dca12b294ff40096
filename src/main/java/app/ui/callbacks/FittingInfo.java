/*
 * Immutable pair of a fitting name and an int resource id, with value equality, a matching hash
 * and a string form.
 */
package app.ui.callbacks;

import dfu.util.DfuUtils;

public final class FittingInfo {
    public final String fittingName;
    public final int resourceId;

    public FittingInfo(String fittingName, int resourceId) {
        this.fittingName = fittingName;
        this.resourceId = resourceId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FittingInfo)) {
            return false;
        }
        FittingInfo fittingInfo = (FittingInfo) other;
        // The name is compared first with String.equals, so a null fittingName here throws
        // NullPointerException. Both fields must match.
        return this.fittingName.equals(fittingInfo.fittingName) && this.resourceId == fittingInfo.resourceId;
    }

    @Override
    public final int hashCode() {
        // The hash is the name's hash times 31 plus the resource id's hash, using the same two
        // fields as equals.
        return Integer.hashCode(this.resourceId) + (this.fittingName.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return DfuUtils.appendStringInt(new StringBuilder("FittingInfo(fittingName=").append(this.fittingName).append(", resourceId="), ")", this.resourceId);
    }
}
