/*
 * Creates a java.util.logging Logger for a class name on first use and caches it. It uses
 * double-checked locking, so once the logger exists, callers read only the volatile field and
 * never take the lock.
 */
package app.concurrent;

import java.util.logging.Logger;

public final class LazyLogger {
    public final String name;
    public final Object lock = new Object();
    public volatile Logger logger;

    public LazyLogger(Class<?> clazz) {
        this.name = clazz.getName();
    }

    public final Logger getLogger() {
        // Copying the volatile field into a local means the fast path does a single volatile read.
        Logger l = logger;
        if (l != null) {
            return l;
        }
        synchronized (lock) {
            // Some other thread might have already initialized it
            l = logger;
            if (l == null) {
                l = Logger.getLogger(name);
                logger = l;
            }
            return l;
        }
    }
}
