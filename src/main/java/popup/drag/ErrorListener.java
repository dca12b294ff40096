package popup.drag;

import com.freqchip.bluetooth.le.ota.FrOtaError;

/**
 * Told when an OTA step fails.
 */
public interface ErrorListener {
    void onOtaError(FrOtaError error, String message);
}
