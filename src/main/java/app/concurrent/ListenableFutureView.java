/*
 * Marker interface that extends ListenableFuture without adding any methods.
 */
package app.concurrent;

public interface ListenableFutureView extends ListenableFuture {
}
