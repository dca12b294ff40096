/*
 * Future-backed wrapper for a periodic Runnable that records any thrown failure on itself.
 */
package app.concurrent;

public final class ScheduledRunnableTask extends CancellableFuture implements Runnable {
    public final Runnable task;

    public ScheduledRunnableTask(Runnable task) {
        if (task != null) {
            this.task = task;
        } else {
            // Rejects a null task at construction, not at the first run.
            throw new NullPointerException();
        }
    }

    @Override
    public String pendingToString() {
        String prefix = "task=[";
        Object currentTask = this.task;
        return prefix + currentTask + "]";
    }

    public void run() {
        try {
            this.task.run();
        } catch (Throwable e) {
            // Stores the failure on the future and then rethrows it, so the scheduler sees it too
            // and stops further periodic runs.
            this.setException(e);
            throw e;
        }
    }
}
