/*
 * Runnable that sends one level command to a DeviceProtocolManager. The enabled flag picks the
 * command byte, and the level is clamped to 0–100.
 */
package app.device;

import com.melravel.reefcolor.utils.DeviceProtocolManager;

public final class LevelCommandTask implements Runnable {
    public final boolean enabled;
    public final DeviceProtocolManager controller;
    public final int level;

    public LevelCommandTask(final boolean enabled, final DeviceProtocolManager controller, final int level) {
        this.enabled = enabled;
        this.controller = controller;
        this.level = level;
    }

    public void run() {
        final int enabled = this.enabled ? 1 : 0;
        final DeviceProtocolManager controller = this.controller;
        final int level = this.level;
        if (enabled != 0) {
            // getClass() throws NullPointerException before anything is sent if controller is
            // null.
            controller.getClass();
            // The level is clamped before the byte cast, so 150 sends 100 and -5 sends 0; the last
            // byte is 0 in both branches.
            controller.sendCommand((byte) 40, (byte) kotlin.ranges.RangesKt.coerceIn(level, 0, 100), (byte) 0);
        } else {
            controller.getClass();
            controller.sendCommand((byte) 36, (byte) kotlin.ranges.RangesKt.coerceIn(level, 0, 100), (byte) 0);
        }
    }
}
