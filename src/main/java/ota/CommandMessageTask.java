package ota;

import app.core.Dispatcher;
import app.core2.RtkOtaCallback;
import app.ota2.WsOtaController;

/**
 * Reports a failure text to the controller callback. Built with a code it is an OTA error; built
 * with a selector and a marker byte, selector 0 is a failed OTA mode switch and 4 a failed beacon;
 * built with the four check-sum values it is a check-sum error.
 */
public final class CommandMessageTask extends MessageTask {
    public final String text;
    public final int code;
    public final int selector;
    public final int crcCalculated;
    public final int id1;
    public final int id2;

    public CommandMessageTask(Dispatcher dispatcher, String text, int code) {
        this(dispatcher, text, code, -1, 0, 0, 0);
    }

    public CommandMessageTask(Dispatcher dispatcher, String text, int selector, byte marker) {
        this(dispatcher, text, 0, selector, 0, 0, 0);
    }

    public CommandMessageTask(Dispatcher dispatcher, String text, int crcReturned, int crcCalculated, int id1, int id2) {
        this(dispatcher, text, crcReturned, -1, crcCalculated, id1, id2);
    }

    private CommandMessageTask(Dispatcher dispatcher, String text, int code, int selector, int crcCalculated, int id1, int id2) {
        super(dispatcher);
        this.text = text;
        this.code = code;
        this.selector = selector;
        this.crcCalculated = crcCalculated;
        this.id1 = id1;
        this.id2 = id2;
    }

    @Override
    public final void execute() {
        RtkOtaCallback messenger = WsotaLib.listener;
        // Nothing happens without a listener or controller callback.
        if (messenger == null) {
            return;
        }
        WsOtaController controller = (WsOtaController) messenger.state;
        if (controller.callback == null) {
            return;
        }
        switch (selector) {
            case 0:
                controller.callback.onOtaModeSetFail(text);
                break;
            case 4:
                controller.callback.onBeaconFail(text);
                break;
            default:
                // A check-sum result without text reports both sums and the two ids instead.
                String message = text != null ? text : "crc " + code + "/" + crcCalculated + " id " + id1 + "/" + id2;
                controller.callback.onError(code, message);
                break;
        }
    }
}
