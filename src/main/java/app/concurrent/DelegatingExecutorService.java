/*
 * Wraps a plain ExecutorService so that it can be used as a ListeningExecutorService. Running
 * tasks and the whole lifecycle (shutdown, termination checks, awaiting) go straight to the
 * delegate. Submission goes through AbstractExecutorService, which wraps each task with newTaskFor
 * and then passes it to execute. The submit methods cast their results to ListenableFuture, so
 * they depend on newTaskFor building a type that implements it.
 */
package app.concurrent;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

public class DelegatingExecutorService extends AbstractExecutorService implements ListeningExecutorService {
  public final ExecutorService delegate;

  public DelegatingExecutorService(ExecutorService delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void execute(Runnable command) {
    delegate.execute(command);
  }

  @Override
  public final Future<?> submit(Runnable task) {
    // super.submit calls newTaskFor, then execute, then returns the wrapped task. If the wrapper
    // did not implement ListenableFuture, the cast would throw ClassCastException.
    return (ListenableFuture<?>) super.submit(task);
  }

  @Override
  public final <T> Future<T> submit(Runnable task, T result) {
    return (ListenableFuture<T>) super.submit(task, result);
  }

  @Override
  public final <T> Future<T> submit(Callable<T> task) {
    return (ListenableFuture<T>) super.submit(task);
  }

  /**
   * Takes the same path as submit(Callable) but declares the listenable return type, so callers do
   * not need a cast.
   */
  public final <T> ListenableFuture<T> submitListenable(Callable<T> task) {
    return (ListenableFuture<T>) super.submit(task);
  }

  @Override
  public final <T> RunnableFuture<T> newTaskFor(Callable<T> task) {
    return new com.google.common.util.concurrent.g(task);
  }

  @Override
  public final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
    // Executors.callable turns the runnable into a callable that returns the given value, so both
    // overloads build the same kind of task.
    return new com.google.common.util.concurrent.g(Executors.callable(runnable, value));
  }

  @Override
  public final boolean isShutdown() {
    return delegate.isShutdown();
  }

  @Override
  public final boolean isTerminated() {
    return delegate.isTerminated();
  }

  @Override
  public final void shutdown() {
    delegate.shutdown();
  }

  @Override
  public final List<Runnable> shutdownNow() {
    return delegate.shutdownNow();
  }

  @Override
  public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
    return delegate.awaitTermination(timeout, unit);
  }

  @Override
  public final String toString() {
    // The result is the default Object text followed by the delegate's own text in brackets.
    return super.toString() + "[" + delegate + "]";
  }
}
