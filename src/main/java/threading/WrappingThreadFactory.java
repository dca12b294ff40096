/*
 * Wraps each runnable in a new WorkerThread and sets nothing else on it.
 */
package threading;

import threadpool.WorkerThread;

import java.util.concurrent.ThreadFactory;

public final class WrappingThreadFactory implements ThreadFactory {
    public WrappingThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new WorkerThread(runnable);
    }
}
