/*
 * Runs a firmware upload on its own thread through two roles chosen by mode. A launcher (mode not
 * 0) returns if the manager is already running; otherwise it clears cancelled, sets running and
 * starts a thread named "FrOtamanager" with a mode-0 copy. Mode 0 calls transferFirmware and
 * clears running afterwards.
 */
package app.ota;

import java.io.File;

public final class FirmwareTask implements Runnable {
    public final int mode;
    public final OtaManager manager;
    public final File file;

    public FirmwareTask(OtaManager manager, File file, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                OtaManager manager = this.manager;
                File path = this.file;
                try {
                    manager.transferFirmware(path);
                    return;
                } finally {
                    // Runs even when transferFirmware throws, so running is reset and a later
                    // launch is not refused.
                    manager.running = false;
                }
            default:
                OtaManager otaManager = this.manager;
                File file = this.file;
                if (otaManager.running) {
                    return;
                }
                otaManager.cancelled = false;
                otaManager.running = true;
                new Thread(new FirmwareTask(otaManager, file, 0), "FrOtamanager").start();
                return;
        }
    }
}
