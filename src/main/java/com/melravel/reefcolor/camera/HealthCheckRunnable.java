/*
 * Runs a PreviewHealthMonitor's polling loop on its own thread: once a second it calls checkHealth
 * unless the monitor is paused, until the running flag clears or the thread is interrupted.
 */
package com.melravel.reefcolor.camera;

public final class HealthCheckRunnable implements Runnable {
    public final PreviewHealthMonitor monitor;

    public HealthCheckRunnable(PreviewHealthMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        PreviewHealthMonitor monitor = this.monitor;
        PreviewHealthMonitor.LogLevel level = PreviewHealthMonitor.LogLevel.DEBUG;
        PreviewHealthMonitor.log(level, "Health check thread started", null);
        while (monitor.running) {
            try {
                Thread.sleep(1000L);
                if (!monitor.paused) {
                    monitor.checkHealth();
                }
            } catch (InterruptedException e) {
                // An interrupt, as stop() sends, ends the loop at once, even in the middle of the
                // sleep.
                PreviewHealthMonitor.log(PreviewHealthMonitor.LogLevel.DEBUG, "Health check thread interrupted", null);
                break;
            } catch (Exception e2) {
                // Any other failure in a check is logged and the loop keeps polling, so one bad
                // check does not end monitoring.
                PreviewHealthMonitor.log(PreviewHealthMonitor.LogLevel.ERROR, "Error in health check thread", e2);
            }
        }
        PreviewHealthMonitor.log(PreviewHealthMonitor.LogLevel.DEBUG, "Health check thread stopped", null);
    }
}
