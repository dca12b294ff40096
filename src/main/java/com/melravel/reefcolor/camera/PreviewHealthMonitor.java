/*
 * Detects a stalled camera preview and asks the camera dispatcher to recover it. start() launches
 * a daemon thread running HealthCheckRunnable, which calls checkHealth once a second. pause() and
 * resume() toggle the paused flag that loop consults, and stop() clears running and interrupts the
 * thread. checkHealth reads the frame and draw counters and timestamps in the volatile fields and
 * logs them. When no frame has arrived for over two seconds it calls recoverPreview, then holds
 * off further judgement for ten seconds. All output goes through the static log helper, which
 * drops DEBUG messages.
 */
package com.melravel.reefcolor.camera;

import app.core.Dispatcher;

import app.logging.Logger2;
import app.logging.RenderRegistry;

import kotlin.NoWhenBranchMatchedException;

public final class PreviewHealthMonitor {
    /**
     * log routes on the ordinal, so the constant order DEBUG, WARNING, ERROR decides which branch
     * each level takes.
     */
    public enum LogLevel { DEBUG, WARNING, ERROR }

    public final Dispatcher camera;
    public volatile long frameAvailableCount;
    /**
     * Epoch millis of the latest frame; 0 means none yet, which checkHealth treats as a gap of 0
     * rather than as a freeze.
     */
    public volatile long lastFrameTime;
    public volatile long onDrawFrameCount;
    public volatile long lastDrawTime;
    public volatile boolean renderingActive;
    public volatile boolean paused;
    public volatile boolean updateTexture;
    public volatile int textureUpdateFailCount;
    /**
     * Epoch millis of the last recovery attempt; starting at 0 means checks are not held off until
     * a first recovery happens.
     */
    public volatile long lastRecoveryTime;
    public Thread thread;
    /**
     * Lets start() refuse to launch a second thread; the polling loop exits once it is false.
     */
    public boolean running;

    public PreviewHealthMonitor(Dispatcher camera) {
        this.camera = camera;
    }

    public static void log(PreviewHealthMonitor.LogLevel level, String message, Exception exception) {
        String fullMessage = "[PREVIEW_FREEZE_RECOVERY] " + message;

        switch (level.ordinal()) {
            case 0:
                // The lowest level is not logged
                break;
            case 1: {
                Logger2 logger = RenderRegistry.helper;
                logger.tag("PreviewHealthMonitor");
                logger.logWarning(fullMessage);
                break;
            }
            case 2:
                // An error that carries an exception keeps its stack trace through logException;
                // without one it becomes a plain error line.
                if (exception != null) {
                    Logger2 logger = RenderRegistry.helper;
                    logger.tag("PreviewHealthMonitor");
                    logger.logException(exception, fullMessage);
                } else {
                    Logger2 logger = RenderRegistry.helper;
                    logger.tag("PreviewHealthMonitor");
                    logger.logError(fullMessage);
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final void pause() {
        this.paused = true;
        log(PreviewHealthMonitor.LogLevel.DEBUG, "Health check paused", null);
    }

    public final void checkHealth() {
        long now = System.currentTimeMillis();

        // For 10 s after a recovery attempt every check returns here, giving the camera time to
        // restart; with the 1 s poll that is roughly nine or ten skipped checks.
        if (now - this.lastRecoveryTime < 10000) {
            log(PreviewHealthMonitor.LogLevel.DEBUG, "skip Health check by recovery", null);
            return;
        }

        // Example: lastFrameTime 2,500 ms before now gives a gap of 2500, which exceeds 2000 and
        // triggers recovery below.
        long timeSinceLastFrame = this.lastFrameTime > 0 ? now - this.lastFrameTime : 0;
        long timeSinceLastDraw = this.lastDrawTime > 0 ? now - this.lastDrawTime : 0;

        log(PreviewHealthMonitor.LogLevel.DEBUG, "Health Check: frameAvailable=" + this.frameAvailableCount +
                ", onDrawFrame=" + this.onDrawFrameCount +
                ", lastFrameGap=" + timeSinceLastFrame + "ms" +
                ", lastDrawGap=" + timeSinceLastDraw + "ms" +
                ", mUpdateTexture=" + this.updateTexture +
                ", textureUpdateFailCount=" + this.textureUpdateFailCount +
                ", isRenderingActive=" + this.renderingActive +
                ", isPaused=" + this.paused, null);

        if (timeSinceLastFrame > 2000) {
            log(PreviewHealthMonitor.LogLevel.ERROR, "FREEZE DETECTED: No new frames for " + timeSinceLastFrame + "ms! " +
                    "Camera may have stopped producing frames. " +
                    "frameAvailableCount=" + this.frameAvailableCount, null);

            // Stamped before recoverPreview is called, so even a recovery that throws still holds
            // off the next checks for 10 s.
            this.lastRecoveryTime = System.currentTimeMillis();

            log(PreviewHealthMonitor.LogLevel.DEBUG, "Attempting to recover camera preview...", null);

            try {
                this.camera.recoverPreview();
            } catch (Exception e) {
                log(PreviewHealthMonitor.LogLevel.ERROR, "Camera recovery failed", e);
            }
        }

        // Fires only while frames are recent (a gap under 500 ms, including the 0 gap before any
        // frame) yet the texture-update flag is still set.
        if (this.updateTexture && timeSinceLastFrame < 500) {
            log(PreviewHealthMonitor.LogLevel.WARNING, "WARNING: mUpdateTexture stuck at true for multiple frames! " +
                    "Texture update may be blocked. failCount=" + this.textureUpdateFailCount, null);
        }

        // Cleared on each check that gets past the hold-off, so the next check logs true only if
        // something set it again in between.
        this.renderingActive = false;
    }

    public final void resume() {
        this.paused = false;
        log(PreviewHealthMonitor.LogLevel.DEBUG, "Health check resumed", null);
    }

    public final void start() {
        // A second start() while running only warns; it creates no extra thread.
        if (this.running) {
            log(PreviewHealthMonitor.LogLevel.WARNING, "Health check thread already running", null);
            return;
        }

        this.paused = false;
        this.running = true;

        Thread thread = new Thread(new HealthCheckRunnable(this));
        thread.setName("PreviewHealthMonitor");
        // A daemon thread, so this thread alone does not keep the process alive.
        thread.setDaemon(true);
        thread.start();

        this.thread = thread;
    }

    public final void stop() {
        this.running = false;

        Thread currentThread = this.thread;
        if (currentThread != null) {
            // The interrupt wakes the loop from its 1 s sleep so it exits now rather than after
            // one more check.
            currentThread.interrupt();
        }

        this.thread = null;
        log(PreviewHealthMonitor.LogLevel.DEBUG, "Health check stopped", null);
    }
}
