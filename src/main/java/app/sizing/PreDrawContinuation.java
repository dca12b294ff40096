/*
 * Polls the resolver's computeSize on every pre-draw pass until it returns a non-null Size2. It
 * then unregisters from the observer and passes that size to the coroutine continuation.
 */
package app.sizing;

import android.view.ViewTreeObserver;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Waits for a pre-draw pass in which the resolver can report a size, then
 * detaches itself and resumes the continuation once.
 */
public final class PreDrawContinuation implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Guards against resuming twice if another pre-draw arrives before the removal takes effect.
     */
    public boolean resumed;
    public final RealViewSizeResolver resolver;
    public final ViewTreeObserver observer;
    public final CancellableContinuation continuation;

    public PreDrawContinuation(RealViewSizeResolver resolver, ViewTreeObserver observer, CancellableContinuation continuation) {
        this.resolver = resolver;
        this.observer = observer;
        this.continuation = continuation;
    }

    @Override
    public final boolean onPreDraw() {
        RealViewSizeResolver resolver = this.resolver;
        Size2 size = resolver.computeSize();
        if (size != null) {
            ViewTreeObserver observer = this.observer;
            // Calling removeOnPreDrawListener on an observer that is no longer alive throws, so
            // the view's current observer is used instead.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            } else {
                resolver.getView().getViewTreeObserver().removeOnPreDrawListener(this);
            }
            if (!resumed) {
                resumed = true;
                continuation.resumeWith(size);
            }
        }
        // Returning true lets every draw proceed, including while the size is still unknown.
        return true;
    }
}
