/*
 * Switch case table for HomeLightEntryIconResolver$DeviceType. Slot 0 is set to case 1 and slot 1
 * to case 2; any further slots stay 0. Each assignment reads the FILL_LIGHT constant, and a
 * NoSuchFieldError there leaves that slot at 0.
 */
package app.device;

import com.melravel.reefcolor.utils.HomeLightEntryIconResolver$DeviceType;

/** Case table used by switches over the device type. */
public abstract class DeviceTypeOrdinals {
    public static final int[] $SwitchMap$com$melravel$reefcolor$utils$HomeLightEntryIconResolver$DeviceType;

    static {
        // The array length equals the number of device type constants.
        int[] mapping = new int[HomeLightEntryIconResolver$DeviceType.values().length];
        try {
            // The constant is read only to trigger NoSuchFieldError when it is absent; the index
            // written is fixed.
            HomeLightEntryIconResolver$DeviceType type = HomeLightEntryIconResolver$DeviceType.FILL_LIGHT;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            HomeLightEntryIconResolver$DeviceType type = HomeLightEntryIconResolver$DeviceType.FILL_LIGHT;
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$melravel$reefcolor$utils$HomeLightEntryIconResolver$DeviceType = mapping;
    }
}
