/*
 * Builds a table at class load that turns a Lifecycle.Event ordinal into a switch label: 1 for
 * ON_PAUSE, 2 for ON_RESUME, and 0 for every other event.
 */
package app.ui.callbacks;

import androidx.lifecycle.Lifecycle;

// Maps Lifecycle.Event constants to switch case labels
public abstract class LifecycleEventMap {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        // Each assignment catches NoSuchFieldError, so if a constant is missing at run time its
        // slot just stays 0 and loading carries on.
        int[] mapping = new int[Lifecycle.Event.values().length];
        try {
            mapping[Lifecycle.Event.ON_PAUSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[Lifecycle.Event.ON_RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = mapping;
    }
}
