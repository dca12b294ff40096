/*
 * Base for deferred OTA actions: run does the work, and running decides whether OtaTimeoutTask may
 * still call it.
 */
package ota;

import java.util.Timer;

public abstract class OtaTask {
    public Timer timer;
    public boolean running;
    public abstract void run();
}
