/*
 * Immutable pair of success and cancelled flags for a video processing run, with value equality, a
 * matching hash and a string form. Both flags are independent, so all four combinations can be
 * built.
 */
package app.ui.callbacks;

public final class VideoProcessResult {
    public final boolean success;
    public final boolean cancelled;

    public VideoProcessResult(boolean success, boolean cancelled) {
        this.success = success;
        this.cancelled = cancelled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoProcessResult)) {
            return false;
        }
        VideoProcessResult videoProcessResult = (VideoProcessResult) other;
        if (this.success != videoProcessResult.success) {
            return false;
        }
        return this.cancelled == videoProcessResult.cancelled;
    }

    @Override
    public final int hashCode() {
        // The success flag's hash is multiplied by 31 and the cancelled flag's hash is added. For
        // success true and cancelled false this gives 1231 * 31 + 1237 = 39398.
        return Boolean.hashCode(this.cancelled) + (Boolean.hashCode(this.success) * 31);
    }

    @Override
    public final String toString() {
        return "VideoProcessResult(success=" + this.success + ", cancelled=" + this.cancelled + ")";
    }
}
