/*
 * Base for work handed to the OTA handler thread. The constructor obtains a Message from the
 * dispatcher's OtaHandler and stores itself as its obj, and OtaHandler later calls execute.
 */
package ota;

import android.os.Message;

import app.core.Dispatcher;

public abstract class MessageTask {
    public final Message message;

    public abstract void execute();

    public MessageTask(Dispatcher dispatcher) {
        this.message = ((OtaHandler) dispatcher.getTarget()).obtainMessage();
        this.message.obj = this;
    }
}
