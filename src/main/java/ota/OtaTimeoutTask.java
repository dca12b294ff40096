/*
 * Adapts an OtaTask to java.util.Timer. When the timer fires, the task runs only if its running
 * flag is set, so clearing the flag makes a late firing do nothing.
 */
package ota;

import java.util.TimerTask;

public final class OtaTimeoutTask extends TimerTask {
    public final OtaTask task;

    public OtaTimeoutTask(OtaTask ota) {
        this.task = ota;
    }

    @Override
    public final void run() {
        if (this.task.running) {
            this.task.run();
        }
    }
}
