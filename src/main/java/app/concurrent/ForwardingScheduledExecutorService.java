/*
 * Scheduled executor that wraps each submitted job in a listenable future before handing it to the
 * delegate scheduler. It then returns a ForwardingScheduledFuture that pairs the wrapper with the
 * scheduler's own future. One-shot jobs become TrustedListenableFutureTask instances whose result
 * comes from the callable. Periodic jobs become ScheduledRunnableTask instances, which in the
 * shown code complete only by failing or by being cancelled. Delay and ordering questions go to
 * the scheduler's ScheduledFuture, while results and listeners go to the wrapper.
 */
package app.concurrent;

import com.google.common.util.concurrent.TrustedListenableFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ForwardingScheduledExecutorService extends DelegatingExecutorService implements ScheduledExecutorService {
    /**
     * The same executor passed to super, kept typed as ScheduledExecutorService for the schedule
     * calls.
     */
    public final ScheduledExecutorService delegate2;

    public ForwardingScheduledExecutorService(ScheduledExecutorService executor) {
        super(executor);
        this.delegate2 = executor;
    }

    @Override
    public final ScheduledFuture schedule(Callable callable, long delay, TimeUnit unit) {
        TrustedListenableFutureTask futureTask = new TrustedListenableFutureTask(callable);
        ScheduledFuture scheduled = this.delegate2.schedule((Runnable) futureTask, delay, unit);
        return new ForwardingScheduledFuture(futureTask, scheduled);
    }

    @Override
    public final ScheduledFuture schedule(Runnable runnable, long delay, TimeUnit unit) {
        // Adapts the Runnable into a Callable that returns null, so get() on the returned future
        // yields null on success.
        Callable callable = Executors.callable((Runnable) runnable, (Object) null);
        TrustedListenableFutureTask futureTask = new TrustedListenableFutureTask(callable);
        ScheduledFuture scheduled = this.delegate2.schedule((Runnable) futureTask, delay, unit);
        return new ForwardingScheduledFuture(futureTask, scheduled);
    }

    @Override
    public final ScheduledFuture scheduleAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        ScheduledRunnableTask task = new ScheduledRunnableTask(runnable);
        ScheduledFuture scheduled = this.delegate2.scheduleAtFixedRate(task, initialDelay, period, unit);
        return new ForwardingScheduledFuture(task, scheduled);
    }

    @Override
    public final ScheduledFuture scheduleWithFixedDelay(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        ScheduledRunnableTask task = new ScheduledRunnableTask(runnable);
        ScheduledFuture scheduled = this.delegate2.scheduleWithFixedDelay(task, initialDelay, delay, unit);
        return new ForwardingScheduledFuture(task, scheduled);
    }
}
