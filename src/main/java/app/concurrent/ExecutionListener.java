/*
 * Node of a singly linked list that pairs each task with its executor, chained through the mutable
 * next field.
 */
package app.concurrent;

import java.util.concurrent.Executor;

public final class ExecutionListener {
    /**
     * Marker with a null task and executor; both atomic helpers swap it in when they take the
     * listener list.
     */
    public static final ExecutionListener TOMBSTONE = new ExecutionListener();
    public ExecutionListener next;
    public final Runnable task;
    public final Executor executor;

    public ExecutionListener(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }

    public ExecutionListener() {
        this.task = null;
        this.executor = null;
    }
}
