/*
 * Decrements an int field of a future while holding the future's own monitor, and returns the
 * value after the decrement.
 */
package app.concurrent;

import core.CollectionUtils;

public final class SynchronizedAtomicHelper extends CollectionUtils {

    /**
     * 在同步块中将剩余计数减 1
     */
    @Override
    public final int decrementRemaining(com.google.common.util.concurrent.d_2 future) {
        synchronized (future) {
            return --future.p;
        }
    }
}
