package firmware;

import com.melravel.reefcolor.domain.manager.FirmwareVersionManager_Factory;

/**
 * Holds the one FirmwareVersionManager_Factory that create() hands out; class initialization makes it once.
 */
public final class FirmwareVersionManagerFactoryHolder {
    public static final FirmwareVersionManager_Factory INSTANCE = new FirmwareVersionManager_Factory();

    private FirmwareVersionManagerFactoryHolder() {
    }
}
