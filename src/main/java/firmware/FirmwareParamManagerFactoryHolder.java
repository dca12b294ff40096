package firmware;

import com.melravel.reefcolor.domain.manager.FirmwareParamManager_Factory;

/**
 * Holds the one FirmwareParamManager_Factory that create() hands out; class initialization makes it once.
 */
public final class FirmwareParamManagerFactoryHolder {
    public static final FirmwareParamManager_Factory INSTANCE = new FirmwareParamManager_Factory();

    private FirmwareParamManagerFactoryHolder() {
    }
}
