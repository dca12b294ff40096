/*
 * ExecutorService subtype that adds no methods, implemented by DelegatingExecutorService.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;

public interface ListeningExecutorService extends ExecutorService {}
