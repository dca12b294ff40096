/*
 * Carries a current and total count to the handler thread. There it reports them as a whole
 * percentage to the controller's callback, if a listener and callback exist at that moment.
 */
package ota;

import app.core.Dispatcher;
import app.core2.RtkOtaCallback;
import app.ota2.WsOtaController;

public final class ProgressMessageTask extends MessageTask {
    public final int total;
    public final int current;

    public ProgressMessageTask(Dispatcher dispatcher, int total, int current) {
        super(dispatcher);
        this.total = total;
        this.current = current;
    }

    @Override
    public final void execute() {
        RtkOtaCallback messenger = WsotaLib.listener;
        if (messenger != null) {
            int total = this.total;
            int current = this.current;
            WsOtaController controller = (WsOtaController) messenger.state;

            // The percentage is truncated toward zero: 512 of 2048 gives 25, and 2047 of 2048
            // gives 99. Equal values always give 100, even when both are 0.
            current = (current != total) ? (int) (((float) current / total) * 100) : 100;
            if (controller.callback != null) {
                controller.callback.onUpdateProgress(current);
            }
        }
    }
}
