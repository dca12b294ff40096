/*
 * Runs each posted MessageTask: handleMessage casts message.obj, which MessageTask set to itself,
 * and calls execute on this handler's thread.
 */
package ota;

import android.os.Handler;
import android.os.Message;

public final class OtaHandler extends Handler {
    public OtaHandler() {
    }

    @Override
    public final void handleMessage(Message message) {
        ((MessageTask) message.obj).execute();
    }
}
