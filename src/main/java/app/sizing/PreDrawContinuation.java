package app.sizing;

import android.view.ViewTreeObserver;

import C.e;
import C.g;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Waits for a pre-draw pass in which the resolver can report a size, then
 * detaches itself and resumes the continuation once.
 */
public final class PreDrawContinuation implements ViewTreeObserver.OnPreDrawListener {
    public boolean resumed;
    public final e resolver;
    public final ViewTreeObserver observer;
    public final CancellableContinuationImpl continuation;

    public PreDrawContinuation(e resolver, ViewTreeObserver observer, CancellableContinuationImpl continuation) {
        this.resolver = resolver;
        this.observer = observer;
        this.continuation = continuation;
    }

    @Override
    public final boolean onPreDraw() {
        e resolver = this.resolver;
        g size = resolver.c();
        // When the size is null, the listener stays registered and tries again on the next
        // pre-draw pass.
        if (size != null) {
            ViewTreeObserver observer = this.observer;
            // Removing a listener from a dead observer throws, so fall back to the view's current
            // observer.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            } else {
                resolver.h.getViewTreeObserver().removeOnPreDrawListener(this);
            }
            // A pass that is already running can still reach here, and the continuation must be
            // resumed only once.
            if (!resumed) {
                resumed = true;
                continuation.resumeWith(size);
            }
        }
        // Always lets the draw go ahead.
        return true;
    }
}
