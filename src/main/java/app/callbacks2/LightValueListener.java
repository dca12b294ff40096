/*
 * Adapts a Kotlin one-argument callback to brightness changes on LightSettingsPopup, sending the
 * new value to the flash handler for mode 0 and to the fill handler for any other mode.
 */
package app.callbacks2;

import kotlin.Unit;
import com.melravel.reefcolor.ui.components.LightSettingsPopup;
import kotlin.jvm.functions.Function1;

public final class LightValueListener implements Function1 {
    public final int mode;
    public final LightSettingsPopup popup;

    public LightValueListener(LightSettingsPopup popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    /**
     * Returns Unit.INSTANCE whichever branch runs.
     */
    public final Object invoke(Object obj) {
        int mode = this.mode;
        // The cast unboxes the argument, so anything other than a non-null Integer throws here
        // before any handler runs.
        int intValue = (Integer) obj;
        switch (mode) {
            case 0:
                LightSettingsPopup.onFlashBrightnessChanged(this.popup, intValue);
                return Unit.INSTANCE;
            default:
                LightSettingsPopup.onFillBrightnessChanged(this.popup, intValue);
                return Unit.INSTANCE;
        }
    }
}
