/*
 * Compare-and-set on a future's value field at an offset the caller supplies; a failure is retried
 * while the field still equals expect.
 */
package app.concurrent;

import com.google.common.util.concurrent.AbstractFuture;

import sun.misc.Unsafe;

public abstract class UnsafeValueAtomics {
    public static boolean casValue(Unsafe unsafe, AbstractFuture future, long offset, Object expect, Object update) {
        do {
            if (unsafe.compareAndSwapObject(future, offset, expect, update)) {
                return true;
            }
        } while (unsafe.getObject(future, offset) == expect);

        return false;
    }
}
