package app.concurrent;

public final class Waiter {
    /**
     * Built with the int constructor, so it records no thread.
     */
    public static final Waiter SENTINEL = new Waiter(0);

    // Field names are looked up reflectively by UnsafeAtomicHelper.
    public volatile Thread a;
    public volatile Waiter b;

    public Waiter() {
        // Stores the calling thread.
        this.a = Thread.currentThread();
    }

    public Waiter(int unused) {
    }
}
