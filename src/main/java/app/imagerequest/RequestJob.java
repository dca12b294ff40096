/*
 * All methods default to no-ops; await returns Unit immediately without suspending.
 */
package app.imagerequest;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

public interface RequestJob {
  default void start() {
  }

  default void cancel() {
  }

  default void complete() {
  }

  default Object await(Continuation continuation) {
    return Unit.INSTANCE;
  }
}
