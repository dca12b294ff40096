/*
 * Updates a future's fields and Waiter nodes without locks, using sun.misc.Unsafe and raw field
 * offsets resolved once when the class is initialized. Three compare-and-set methods swap the
 * future's waiter, listener and value fields. Two plain stores set a waiter's thread and next
 * link. Two drain methods loop until they have swapped in a shared sentinel, then return what was
 * there before. If class initialization fails, none of these methods can be used.
 */
package app.concurrent;

import java.security.AccessController;
import java.security.PrivilegedActionException;

import app.util.AppUtils;
import sun.misc.Unsafe;

public final class UnsafeAtomicHelper extends AppUtils {
    public static final Unsafe UNSAFE;
    public static final long waitersOffset;
    public static final long listenersOffset;
    public static final long valueOffset;
    public static final long waiterThreadOffset;
    public static final long waiterNextOffset;

    @Override
    public final boolean compareAndSetWaiters(com.google.common.util.concurrent.b_2 future, Waiter expected, Waiter updated) {
        return UnsafeWaiterAtomics.casWaiter(UNSAFE, future, waitersOffset, expected, updated);
    }

    @Override
    public final boolean compareAndSetListeners(com.google.common.util.concurrent.b_2 future, ExecutionListener expected, ExecutionListener updated) {
        return UnsafeListenerAtomics.casListener(UNSAFE, future, listenersOffset, expected, updated);
    }

    @Override
    public final boolean compareAndSetValue(com.google.common.util.concurrent.b_2 future, Object expected, Object updated) {
        return UnsafeValueAtomics.casValue(UNSAFE, future, valueOffset, expected, updated);
    }

    @Override
    public final void setNextWaiter(Waiter waiter, Waiter newNext) {
        // putObject is a plain store without volatile ordering, unlike the compare-and-set
        // methods.
        UNSAFE.putObject(waiter, waiterNextOffset, newNext);
    }

    @Override
    public final void setWaiterThread(Waiter waiter, Thread newThread) {
        UNSAFE.putObject(waiter, waiterThreadOffset, newThread);
    }

    /**
     * 原子地清空监听器
     */
    @Override
    public final ExecutionListener getListeners(com.google.common.util.concurrent.b_2 future) {
        ExecutionListener sentinel = ExecutionListener.TOMBSTONE;
        for (; ; ) {
            ExecutionListener currentListeners = future.i;
            // The loop ends in one of two ways: the tombstone is already installed and is returned
            // as is, or the CAS swaps out the current list and that list is returned. A failed CAS
            // means another thread changed the field, so the loop reads it again.
            if (sentinel == currentListeners || compareAndSetListeners(future, currentListeners, sentinel)) {
                return currentListeners;
            }
        }
    }

    /**
     * 原子地清空等待者
     */
    @Override
    public final Waiter getWaiters(com.google.common.util.concurrent.b_2 future) {
        Waiter sentinel = Waiter.SENTINEL;
        for (; ; ) {
            Waiter currentWaiters = future.j;
            // Once this returns, the field holds SENTINEL, so any later call returns SENTINEL
            // instead of the old list.
            if (sentinel == currentWaiters || compareAndSetWaiters(future, currentWaiters, sentinel)) {
                return currentWaiters;
            }
        }
    }

    static {
        Unsafe unsafe;
        try {
            // Unsafe.getUnsafe throws SecurityException when the caller was not loaded by the
            // bootstrap loader. In that case the instance is fetched through a privileged action
            // instead.
            unsafe = Unsafe.getUnsafe();
        } catch (SecurityException se) {
            try {
                unsafe =
                        (Unsafe) AccessController.doPrivileged(
                                new UnsafeProvider());
            } catch (PrivilegedActionException e) {
                // If Unsafe cannot be obtained, class initialization fails with the underlying
                // cause.
                throw new RuntimeException("Could not initialize intrinsics", e.getCause());
            }
        }
        try {
            // Offsets are looked up by declared field name, so renaming any of these fields makes
            // initialization throw RuntimeException.
            waitersOffset =
                    unsafe.objectFieldOffset(com.google.common.util.concurrent.b_2.class.getDeclaredField("j"));
            listenersOffset =
                    unsafe.objectFieldOffset(com.google.common.util.concurrent.b_2.class.getDeclaredField("i"));
            valueOffset =
                    unsafe.objectFieldOffset(com.google.common.util.concurrent.b_2.class.getDeclaredField("h"));
            waiterThreadOffset =
                    unsafe.objectFieldOffset(Waiter.class.getDeclaredField("a"));
            waiterNextOffset =
                    unsafe.objectFieldOffset(Waiter.class.getDeclaredField("b"));
            // UNSAFE is assigned only after all five offsets have resolved.
            UNSAFE = unsafe;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
