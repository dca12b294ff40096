package ota;

import app.core.Dispatcher;
import app.core2.RtkOtaCallback;
import app.ota2.WsOtaController;

/**
 * Reports device info to the controller callback: kind 0 as the connect info, any other kind as
 * an info update.
 */
public final class DeviceInfoMessageTask extends MessageTask {
    public final DeviceInfo2 deviceInfo;
    public final int kind;

    public DeviceInfoMessageTask(Dispatcher dispatcher, DeviceInfo2 deviceInfo, int kind) {
        super(dispatcher);
        this.deviceInfo = deviceInfo;
        this.kind = kind;
    }

    @Override
    public final void execute() {
        RtkOtaCallback messenger = WsotaLib.listener;
        // Nothing happens without a listener or controller callback.
        if (messenger != null) {
            WsOtaController controller = (WsOtaController) messenger.state;
            if (controller.callback != null) {
                app.ota2.DeviceInfo2 info = new app.ota2.DeviceInfo2(
                        deviceInfo.name != null ? deviceInfo.name : "", deviceInfo.address,
                        String.valueOf(deviceInfo.deviceFirmVer));
                if (kind == 0) {
                    controller.callback.onFirmwareInfo(info);
                } else {
                    controller.callback.onDeviceInfoUpdate(info);
                }
            }
        }
    }
}
