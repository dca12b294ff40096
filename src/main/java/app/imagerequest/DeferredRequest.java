/*
 * AnalyticsTracker that only keeps the Deferred passed to its constructor, in a public field.
 */
package app.imagerequest;

import kotlinx.coroutines.Deferred;

public final class DeferredRequest implements AnalyticsTracker {

    public final Deferred deferred;

    public DeferredRequest(Deferred deferred) {
        this.deferred = deferred;
    }
}
