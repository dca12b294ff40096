package ota;

import app.core.Dispatcher;
import app.core2.RtkOtaCallback;
import app.ota2.WsOtaController;

/**
 * Reports a lost device to the controller callback: with a code as a connection failure, or, with
 * selector 3 and a marker byte, as a disconnect.
 */
public final class ErrorMessageTask extends MessageTask {
    public final String text;
    public final int code;
    public final boolean disconnect;

    public ErrorMessageTask(Dispatcher dispatcher, String text, int code) {
        super(dispatcher);
        this.text = text;
        this.code = code;
        this.disconnect = false;
    }

    public ErrorMessageTask(Dispatcher dispatcher, String text, int selector, byte marker) {
        super(dispatcher);
        this.text = text;
        this.code = 0;
        this.disconnect = selector == 3;
    }

    @Override
    public final void execute() {
        RtkOtaCallback messenger = WsotaLib.listener;
        // Nothing happens without a listener or controller callback.
        if (messenger != null) {
            WsOtaController controller = (WsOtaController) messenger.state;
            if (controller.callback != null) {
                if (disconnect) {
                    controller.callback.onDisconnected(text);
                } else {
                    controller.callback.onConnectFail(code, text);
                }
            }
        }
    }
}
