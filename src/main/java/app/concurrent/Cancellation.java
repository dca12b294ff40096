/*
 * Records how a future was cancelled: whether interruption was requested, plus an optional cause.
 */
package app.concurrent;

import com.google.common.util.concurrent.AbstractFuture;

public final class Cancellation {
    public static Cancellation CAUSELESS_CANCELLED = null;
    public static Cancellation CAUSELESS_INTERRUPTED = null;
    public final RuntimeException cause;
    public final boolean interrupted;

    static {
        // The property defaults to "false"; Boolean.parseBoolean accepts only "true", ignoring
        // case, to turn it on.
        boolean generateCauses = Boolean.parseBoolean(System.getProperty("guava.concurrent.generate_cancellation_cause", "false"));
        // With causes turned on, the shared constants stay null; otherwise they are cause-free
        // shared instances, one for each interrupt flag.
        if (generateCauses) {
            CAUSELESS_CANCELLED = null;
            CAUSELESS_INTERRUPTED = null;
        } else {
            CAUSELESS_CANCELLED = new Cancellation(false, (RuntimeException)null);
            CAUSELESS_INTERRUPTED = new Cancellation(true, (RuntimeException)null);
        }

    }

    public Cancellation(boolean interrupted, RuntimeException cause) {
        this.interrupted = interrupted;
        this.cause = cause;
    }
}
