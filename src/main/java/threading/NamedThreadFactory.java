/*
 * Creates WorkerThread instances whose task is a TaskRunnable wrapping the given runnable together
 * with this factory, and names each one glide-<name>-thread-<n>. The counter starts at 0 and rises
 * by one per thread, so a factory named source makes glide-source-thread-0 and then
 * glide-source-thread-1.
 */
package threading;

import app.concurrent.TaskRunnable;
import threadpool.WorkerThread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final boolean daemon;
    public final WrappingThreadFactory factory;
    public final String name;
    /**
     * getAndIncrement is atomic, so threads created at the same time still get distinct numbers.
     */
    public final AtomicInteger threadCount = new AtomicInteger();
    public final AnalyticsTracker policy = AnalyticsTracker.primaryButtonContent;

    public NamedThreadFactory(WrappingThreadFactory wrappingThreadFactory, String name, boolean daemon) {
        this.factory = wrappingThreadFactory;
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        TaskRunnable taskRunnable = new TaskRunnable(3, this, false, runnable);
        WorkerThread thread = new WorkerThread(taskRunnable);
        thread.setName("glide-" + this.name + "-thread-" + this.threadCount.getAndIncrement());
        return thread;
    }
}
