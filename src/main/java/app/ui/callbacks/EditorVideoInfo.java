/*
 * Immutable record of a video's width, height, rotation and duration in milliseconds. It has
 * value-based equality, a matching hash and a readable string form. The same four fields feed
 * equals, hashCode and toString.
 */
package app.ui.callbacks;

import dfu.util.DfuUtils;

public final class EditorVideoInfo {
    public final int width;
    public final int height;
    public final int rotation;
    public final long durationMs;

    public EditorVideoInfo(int width, int height, int rotation, long durationMs) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.durationMs = durationMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EditorVideoInfo)) {
            return false;
        }
        EditorVideoInfo editorVideoInfo = (EditorVideoInfo) other;
        if (this.width != editorVideoInfo.width) {
            return false;
        }
        if (this.height != editorVideoInfo.height) {
            return false;
        }
        if (this.rotation != editorVideoInfo.rotation) {
            return false;
        }
        // The duration is compared with exact long equality after the three int fields have
        // matched.
        return this.durationMs == editorVideoInfo.durationMs;
    }

    @Override
    public final int hashCode() {
        // Starts from the width's hash times 31 and passes it through DfuUtils.hashCombineInt with
        // the height, then with the rotation. The duration's Long hash is added at the end.
        // Objects equal under equals read the same four fields, so they get equal hashes.
        return Long.hashCode(this.durationMs) + DfuUtils.hashCombineInt(this.rotation, DfuUtils.hashCombineInt(this.height, Integer.hashCode(this.width) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        return DfuUtils.appendLongString(new StringBuilder("EditorVideoInfo(width=").append(this.width).append(", height=").append(this.height).append(", rotation=").append(this.rotation).append(", durationMs="), this.durationMs, ")");
    }
}
