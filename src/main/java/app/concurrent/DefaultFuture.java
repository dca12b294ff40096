/*
 * Concrete CancellableFuture that adds no members or behaviour of its own.
 */
package app.concurrent;

public final class DefaultFuture extends CancellableFuture {}
