/*
 * Compare-and-set, through Unsafe, on an ExecutionListener field at an offset the caller supplies.
 */
package app.concurrent;

import com.google.common.util.concurrent.AbstractFuture;

import sun.misc.Unsafe;

public abstract class UnsafeListenerAtomics {
    public static boolean casListener(Unsafe unsafe, AbstractFuture future, long offset, ExecutionListener expect, ExecutionListener update) {
        do {
            if (unsafe.compareAndSwapObject(future, offset, expect, update)) {
                return true;
            }
        } while (unsafe.getObject(future, offset) == expect);

        return false;
    }
}
