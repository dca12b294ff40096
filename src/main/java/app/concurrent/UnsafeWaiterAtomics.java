/*
 * Compare-and-set on a Waiter field at an offset the caller supplies; false is returned only after
 * the field no longer equals expect.
 */
package app.concurrent;

import com.google.common.util.concurrent.AbstractFuture;

import sun.misc.Unsafe;

public abstract class UnsafeWaiterAtomics {
    public static boolean casWaiter(Unsafe unsafe, AbstractFuture future, long offset, Waiter expect, Waiter update) {
        do {
            if (unsafe.compareAndSwapObject(future, offset, expect, update)) {
                return true;
            }
        } while (unsafe.getObject(future, offset) == expect);

        return false;
    }
}
