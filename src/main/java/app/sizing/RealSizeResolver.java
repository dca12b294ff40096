package app.sizing;

import C.g;
import kotlin.coroutines.Continuation;

public final class RealSizeResolver implements SizeResolver {

    public RealSizeResolver() {
    }

    /**
     * Returns g.c directly without suspending; the continuation is never used.
     */
    @Override
    public final Object resolve(Continuation continuation) {
        return g.c;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RealSizeResolver) {
                g size = g.c;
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
        // Every instance gets the same hash, since it depends only on g.c.
        return g.c.hashCode();
    }

    @Override
    public final String toString() {
        return "RealSizeResolver(size=" + g.c + ")";
    }
}
