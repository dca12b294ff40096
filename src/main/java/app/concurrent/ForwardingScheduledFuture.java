/*
 * Joins a listenable future that owns the outcome with the ScheduledFuture that the scheduler
 * returned. The result, completion, cancellation state and listeners come from the first one.
 * Delay and ordering come from the second. Cancel acts on both.
 */
package app.concurrent;

import com.google.common.collect.ForwardingObject;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ForwardingScheduledFuture extends ForwardingObject implements ScheduledFuture, ListenableFuture, Future
{
    public final ScheduledFuture scheduledDelegate;
    public final AbstractFuture delegate;

    public ForwardingScheduledFuture(final AbstractFuture delegate, final ScheduledFuture scheduledDelegate) {
        this.delegate = delegate;
        this.scheduledDelegate = scheduledDelegate;
    }

    /**
     * Cancels the listenable future first and only then the scheduler's entry; if the listenable
     * future was already done, false comes back and the scheduler's entry is left untouched.
     */
    public boolean cancel(final boolean mayInterrupt) {
        final boolean cancelDelegate = this.cancelDelegate(mayInterrupt);
        if (cancelDelegate) {
            this.scheduledDelegate.cancel(mayInterrupt);
        }
        return cancelDelegate;
    }

    public boolean cancelDelegate(final boolean mayInterrupt) {
        return this.delegate.cancel(mayInterrupt);
    }

    /**
     * Throws ClassCastException unless other is a Delayed; ordering follows the scheduler's entry.
     */
    public int compareTo(final Object other) {
        return this.scheduledDelegate.compareTo((Delayed)other);
    }

    /**
     * ForwardingObject builds its toString from this, so the string form shows the listenable
     * future.
     */
    @Override
    public Object delegate() {
        return this.delegate;
    }

    public long getDelay(final TimeUnit timeUnit) {
        return this.scheduledDelegate.getDelay(timeUnit);
    }

    /**
     * Both are read from the listenable future rather than the scheduler's entry, so they reflect
     * the task's own state.
     */
    public boolean isCancelled() {
        return this.delegate.isCancelled();
    }

    public boolean isDone() {
        return this.delegate.isDone();
    }

    @Override
    public void addListener(Runnable pending_listener, Executor executor) {
        this.delegate.addListener(pending_listener, executor);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return this.delegate.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.delegate.get(timeout, unit);
    }
}
