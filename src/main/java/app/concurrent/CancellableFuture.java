/*
 * Base AbstractFuture that makes isCancelled final, passing straight through to the superclass
 * result.
 */
package app.concurrent;

import com.google.common.util.concurrent.AbstractFuture;

public abstract class CancellableFuture extends AbstractFuture implements ListenableFutureView {
    public final boolean isCancelled() {
        return super.isCancelled();
    }
}
