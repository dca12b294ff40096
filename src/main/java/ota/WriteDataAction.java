/*
 * Deferred write: when run, it passes its stored event number and byte array to WsotaLib.writeData
 * unchanged.
 */
package ota;

public final class WriteDataAction extends OtaTask {
    public final int event;
    public final byte[] data;

    public WriteDataAction(byte[] data, int event) {
        this.data = data;
        this.event = event;
    }

    @Override
    public final void run() {
        WsotaLib.writeData(event, data);
    }
}
