package app.imagerequest;

/**
 * A handle on an image request that has been started; DeferredRequest holds its Deferred result.
 * No member is called on it.
 */
public interface AnalyticsTracker {
}
