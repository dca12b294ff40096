/*
 * Wraps a ThreadPoolExecutor and implements ExecutorService by passing each call straight to it,
 * toString included. The instance keeps no state of its own besides the wrapped executor.
 */
package threading;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DelegatingExecutorService implements ExecutorService {
    /**
     * Ten seconds in milliseconds, which is 10000.
     */
    public static final long keepAliveMillis = TimeUnit.SECONDS.toMillis(10);
    /**
     * All tasks, lifecycle calls and results go to this executor, so shutting down the wrapper
     * shuts it down.
     */
    public final ThreadPoolExecutor executor;
    /**
     * Static, so all instances share one value; volatile makes a write from one thread visible to
     * others.
     */
    public static volatile int runCount = 0;

    @Override
    public final boolean awaitTermination(long j, TimeUnit timeUnit) throws InterruptedException {
        return this.executor.awaitTermination(j, timeUnit);
    }

    @Override
    public void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }

    @Override
    public List invokeAll(Collection collection) throws InterruptedException {
        // invokeAll blocks until every task has finished and returns their futures in the
        // collection's iteration order.
        return this.executor.invokeAll(collection);
    }

    @Override
    public List shutdownNow() {
        // Returns the tasks that never started, as the executor reports them.
        return this.executor.shutdownNow();
    }

    @Override
    public Future submit(Runnable runnable, Object obj) {
        // The given object is the value the future returns once the runnable finishes.
        return this.executor.submit(runnable, obj);
    }

    public DelegatingExecutorService(ThreadPoolExecutor threadPoolExecutor) {
        this.executor = threadPoolExecutor;
    }

    @Override
    public boolean isShutdown() {
        return this.executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return this.executor.isTerminated();
    }

    @Override
    public final List invokeAll(Collection collection, long j, TimeUnit timeUnit) throws InterruptedException {
        // With a timeout, tasks still unfinished at the deadline are cancelled.
        return this.executor.invokeAll(collection, j, timeUnit);
    }

    @Override
    public String toString() {
        // The text comes from the executor and shows its state, not the wrapper's.
        return this.executor.toString();
    }

    @Override
    public Future submit(Runnable runnable) {
        return this.executor.submit(runnable);
    }

    @Override
    public void shutdown() {
        this.executor.shutdown();
    }

    @Override
    public Future submit(Callable callable) {
        return this.executor.submit(callable);
    }

    @Override
    public Object invokeAny(Collection collection, long j, TimeUnit timeUnit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // invokeAny returns the result of one task that finished without throwing and cancels the
        // rest.
        return this.executor.invokeAny(collection, j, timeUnit);
    }

    @Override
    public Object invokeAny(Collection collection) throws InterruptedException, ExecutionException {
        return this.executor.invokeAny(collection);
    }
}
