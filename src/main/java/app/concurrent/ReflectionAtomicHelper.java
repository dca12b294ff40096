/*
 * Lock-based form of the atomic helper operations on an AbstractFuture's listeners, value and
 * waiters fields. Each compare-and-set and each take runs inside synchronized on the future
 * itself, so all changes one future receives through this helper happen one at a time. The setters
 * for a waiter's next link and thread are plain field writes with no lock.
 */
package app.concurrent;

import app.util.AppUtils;

import com.google.common.util.concurrent.AbstractFuture;

public final class ReflectionAtomicHelper extends AppUtils {
    @Override
    public final boolean compareAndSetListeners(AbstractFuture future, ExecutionListener expect, ExecutionListener update) {
        synchronized(future) {
            // Compares by reference, not with equals; on a mismatch the field is left untouched
            // and false is returned.
            if (future.listeners != expect) {
                return false;
            }
            future.listeners = update;
        }

        return true;
    }

    @Override
    public final boolean compareAndSetValue(AbstractFuture future, Object expect, Object update) {
        synchronized(future) {
            if (future.value != expect) {
                return false;
            }
            future.value = update;
        }

        return true;
    }

    @Override
    public final boolean compareAndSetWaiters(AbstractFuture future, Waiter expect, Waiter update) {
        synchronized(future) {
            if (future.waiters != expect) {
                return false;
            }
            future.waiters = update;
        }

        return true;
    }

    @Override
    public final ExecutionListener getListeners(AbstractFuture future) {
        ExecutionListener tombstone = ExecutionListener.TOMBSTONE;
        synchronized(future) {
            ExecutionListener listeners = future.listeners;
            // Once the tombstone is in place the list has been taken; a later call returns the
            // tombstone and writes nothing.
            if (listeners != tombstone) {
                future.listeners = tombstone;
            }

            return listeners;
        }
    }

    @Override
    public final Waiter getWaiters(AbstractFuture future) {
        // The same swap as getListeners, using the waiter sentinel instead.
        Waiter sentinel = Waiter.SENTINEL;
        synchronized(future) {
            Waiter waiters = future.waiters;
            if (waiters != sentinel) {
                future.waiters = sentinel;
            }

            return waiters;
        }
    }

    @Override
    public final void setNextWaiter(Waiter waiter, Waiter next) {
        waiter.next = next;
    }

    public void setWaiterThread(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }
}
