package app.camera2;

/**
 * Holds the one CameraSettings of the app (CameraSettings.lock), made on first use.
 */
public final class FilterLookup {

    public synchronized CameraSettings getInstance() {
        CameraSettings settings = CameraSettings.instance;
        if (settings == null) {
            settings = new CameraSettings();
            CameraSettings.instance = settings;
        }
        return settings;
    }
}
