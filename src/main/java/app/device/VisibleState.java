/*
 * Value type holding one entry icon, as a subtype of MediaImageUtils. Equality compares the icons
 * by reference, the hash delegates to the icon, and toString prints Visible(icon=...).
 */
package app.device;

import com.melravel.reefcolor.utils.HomeLightEntryIconResolver$EntryIcon;

public final class VisibleState extends MediaImageUtils {
    public final HomeLightEntryIconResolver$EntryIcon icon;

    public VisibleState(HomeLightEntryIconResolver$EntryIcon icon) {
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VisibleState)) {
            return false;
        }
        VisibleState visibleState = (VisibleState) obj;
        return this.icon == visibleState.icon;
    }

    @Override
    public final int hashCode() {
        // A null icon makes this throw NullPointerException, even though equals still handles that
        // case.
        return this.icon.hashCode();
    }

    @Override
    public final String toString() {
        return "Visible(icon=" + this.icon + ")";
    }
}
