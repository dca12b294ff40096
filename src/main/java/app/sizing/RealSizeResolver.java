package app.sizing;

import kotlin.coroutines.Continuation;

public final class RealSizeResolver implements SizeResolver {

    public RealSizeResolver() {
    }

    /**
     * Returns Size2.ORIGINAL directly without suspending; the continuation is never used.
     */
    @Override
    public final Object resolve(Continuation continuation) {
        return Size2.ORIGINAL;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RealSizeResolver) {
                Size2 size = Size2.ORIGINAL;
                if (size.equals(size)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Every instance gets the same hash, since it depends only on Size2.ORIGINAL.
        return Size2.ORIGINAL.hashCode();
    }

    @Override
    public final String toString() {
        return "RealSizeResolver(size=" + Size2.ORIGINAL + ")";
    }
}
