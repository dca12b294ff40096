package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that can also notify listeners, each on its own executor.
 */
public interface ListenableFuture<V> extends Future<V> {

  /**
   * Registers a listener to be run on the given executor once the computation completes.
   *
   * @param listener the listener to run when the computation is complete.
   * @param executor the executor to run the listener in.
   */
  void addListener(Runnable listener, Executor executor);
}
