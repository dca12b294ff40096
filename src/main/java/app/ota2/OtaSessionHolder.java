/*
 * Wraps a BleOtaUpdater so it can be passed where a ProgressListener or OtaTransport is expected.
 */
package app.ota2;

import otalink.OtaTransport;
import otalink.ProgressListener;

public final class OtaSessionHolder implements ProgressListener, OtaTransport {
    public final BleOtaUpdater state;

    public OtaSessionHolder(BleOtaUpdater state) {
        this.state = state;
    }
}
