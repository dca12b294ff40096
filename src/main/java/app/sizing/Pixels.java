/*
 * Wraps a strictly positive pixel count as a Dimension, with equality, hash and text based only on
 * that count.
 */
package app.sizing;

public final class Pixels implements Dimension {
    public final int px;

    public Pixels(int px) {
        // Rejecting zero and negatives means px is always at least 1.
        if (px <= 0) throw new IllegalArgumentException("px must be > 0.");
        this.px = px;
    }

    @Override
    public final boolean equals(Object other) {
        // Null fails instanceof and returns false.
        if (other instanceof Pixels) {
            int otherPx = ((Pixels) other).px;
            if (this.px == otherPx) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(px);
    }

    @Override
    public final String toString() {
        return "Pixels(px=" + px + ')';
    }
}
