/*
 * Result notice that runs on the handler thread, and AdvertiseResultCallback posts it with kind 0.
 * At run time it looks up WsotaLib.listener and the controller's callback again and does nothing
 * if either is missing. As a result, a listener removed after posting is not called.
 */
package ota;

import app.core.Dispatcher;
import app.core2.RtkOtaCallback;
import app.ota2.WsOtaController;

/**
 * Kind 0 reports onBeaconSuccess, and any other kind reports onOtaModeSetSuccess.
 */
public final class ResultMessageTask extends MessageTask {
    public final int kind;

    public ResultMessageTask(Dispatcher dispatcher, int kind) {
        super(dispatcher);
        this.kind = kind;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            case 0:
                RtkOtaCallback messenger = WsotaLib.listener;
                if (messenger != null) {
                    // The listener's state must be a WsOtaController, or the cast throws.
                    WsOtaController controller = ((WsOtaController) messenger.state);

                    if (controller.callback != null) {
                        controller.callback.onBeaconSuccess();
                    }
                }
                break;
            default:
                RtkOtaCallback messenger2 = WsotaLib.listener;
                if (messenger2 != null) {
                    WsOtaController controller = ((WsOtaController) messenger2.state);

                    if (controller.callback != null) {
                        controller.callback.onOtaModeSetSuccess();
                    }
                }
                break;
        }
    }
}
