/*
 * Atomic helper operations built on AtomicReferenceFieldUpdater. They cover an AbstractFuture's
 * listeners, value and waiters fields, and a waiter's thread and next links. Each compare-and-set
 * retries while the field still holds the expected reference, so a false result means the field
 * really changed. The take operations swap in the tombstone or sentinel in one atomic step and
 * return whatever was there before. The waiter setters use lazySet.
 */
package app.concurrent;

import app.util.AppUtils;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class UpdaterAtomicHelper extends AppUtils {
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;
    public final AtomicReferenceFieldUpdater waiterThreadUpdater;
    public final AtomicReferenceFieldUpdater waiterNextUpdater;

    /**
     * The parameter order differs from the field order: waiter thread, waiter next, waiters,
     * listeners, value; passing them out of order would tie each operation to the wrong field.
     */
    public UpdaterAtomicHelper(AtomicReferenceFieldUpdater waiterThreadUpdater, AtomicReferenceFieldUpdater waiterNextUpdater, AtomicReferenceFieldUpdater waitersUpdater, AtomicReferenceFieldUpdater listenersUpdater, AtomicReferenceFieldUpdater valueUpdater) {
        this.waiterThreadUpdater = waiterThreadUpdater;
        this.waiterNextUpdater = waiterNextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final boolean compareAndSetListeners(AbstractFuture future, ExecutionListener expect, ExecutionListener update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.listenersUpdater;
            if (updater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (updater.get(future) == expect);

        return false;
    }

    @Override
    public final boolean compareAndSetValue(AbstractFuture future, Object expect, Object update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.valueUpdater;
            if (updater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (updater.get(future) == expect);

        return false;
    }

    @Override
    public final boolean compareAndSetWaiters(AbstractFuture future, Waiter expect, Waiter update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.waitersUpdater;
            if (updater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (updater.get(future) == expect);

        return false;
    }

    @Override
    public final ExecutionListener getListeners(AbstractFuture future) {
        ExecutionListener tombstone = ExecutionListener.TOMBSTONE;
        // getAndSet swaps in the tombstone and returns the previous list in one step, so when
        // calls race only one of them gets the real list and the rest get the tombstone.
        return (ExecutionListener)this.listenersUpdater.getAndSet(future, tombstone);
    }

    @Override
    public final Waiter getWaiters(AbstractFuture future) {
        Waiter sentinel = Waiter.SENTINEL;
        return (Waiter)this.waitersUpdater.getAndSet(future, sentinel);
    }

    @Override
    public final void setNextWaiter(Waiter waiter, Waiter next) {
        // lazySet is an ordered store that may become visible to other threads later than a
        // volatile write would.
        this.waiterNextUpdater.lazySet(waiter, next);
    }

    public void setWaiterThread(Waiter waiter, Thread thread) {
        this.waiterThreadUpdater.lazySet(waiter, thread);
    }
}
