/*
 * Runnable that copies a delegate future's outcome into its owner once the delegate finishes, but
 * only while the owner still holds this task as its pending value.
 */
package app.concurrent;

import app.util.AppUtils;

import com.google.common.util.concurrent.AbstractFuture;

public final class FutureCompletionTask implements Runnable {
    public final com.google.common.util.concurrent.f owner;
    public final ListenableFuture delegate;

    public FutureCompletionTask(com.google.common.util.concurrent.f owner, ListenableFuture delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    public void run() {
        com.google.common.util.concurrent.f future = this.owner;
        // Any other value means the owner was already completed or cancelled, so nothing is
        // copied.
        if (future.value == this) {
            ListenableFuture source = this.delegate;
            Object value = AbstractFuture.getFutureValue(source);
            AppUtils helper = AbstractFuture.ATOMIC_HELPER;
            // Completion runs only for the thread whose compare-and-set swaps this task for the
            // value.
            if (helper.compareAndSetValue(future, this, value)) {
                AbstractFuture.complete(future, false);
            }
        }

    }
}
