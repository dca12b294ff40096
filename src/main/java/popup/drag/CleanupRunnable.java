package popup.drag;

import app.device.PhotoCapture;
import app.recording.MuxerVideoRecorder;

import java.lang.ref.ReferenceQueue;

/**
 * Runnable of two kinds. Kind 3 is the recording tick of a MuxerVideoRecorder on the main looper:
 * it reports the elapsed recording time (paused time excluded) to flushCallback and reposts itself
 * each second while recording. Kind 5 drains the reference queue of a PhotoCapture until
 * interrupted.
 */
public final class CleanupRunnable implements Runnable {

    public final Object owner;
    public final int kind;

    public CleanupRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            MuxerVideoRecorder recorder = (MuxerVideoRecorder) owner;
            if (!recorder.isRecording()) {
                return;
            }
            if (!recorder.isPaused() && recorder.getFlushCallback() != null) {
                long elapsed = System.currentTimeMillis() - recorder.getRecordingStartMillis() - recorder.getPausedTotalMillis();
                recorder.getFlushCallback().invoke(elapsed);
            }
            recorder.getMainHandler().postDelayed(this, 1000L);
        } else {
            PhotoCapture capture = (PhotoCapture) owner;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Object ref = ((ReferenceQueue<?>) capture.third).remove();
                    capture.cleanupActiveReference((util.WeakResourceRef) ref);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
