/*
 * Decrements an int field of a future atomically through an AtomicIntegerFieldUpdater instead of
 * locking the future.
 */
package app.concurrent;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import core.CollectionUtils;

public final class UpdaterAtomicHelper2 extends CollectionUtils {
    public final AtomicIntegerFieldUpdater remainingUpdater;

    public UpdaterAtomicHelper2(
                         AtomicReferenceFieldUpdater referenceUpdater,
                         AtomicIntegerFieldUpdater remainingUpdater) {
        this.remainingUpdater = remainingUpdater;
    }

    /**
     * 原子地将剩余计数减 1
     */
    @Override
    public final int decrementRemaining(com.google.common.util.concurrent.d_2 future) {
        // decrementAndGet returns the new value, for example 1 becomes 0 and 0 is returned. This
        // matches what the synchronized helper returns.
        return remainingUpdater.decrementAndGet(future);
    }
}
