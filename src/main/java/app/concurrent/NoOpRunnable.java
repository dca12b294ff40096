/*
 * Runnable whose run method does nothing, for places that require some task.
 */
package app.concurrent;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {}
}
