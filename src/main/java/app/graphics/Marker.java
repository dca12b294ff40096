/*
 * Named frame range: a start frame and a duration in frames, both floats, fixed at construction.
 */
package app.graphics;

public final class Marker {
    public final float durationFrames;
    public final String name;
    public final float startFrame;

    public Marker(final String name, final float startFrame, final float durationFrames) {
        this.name = name;
        this.durationFrames = durationFrames;
        this.startFrame = startFrame;
    }
}
