/*
 * Runs one of two jobs, chosen by kind, and always returns null. Kind 0 calls run on the payload.
 * Any other kind treats the payload as a DiskCacheCore and does its cleanup while holding the
 * cache's own lock.
 */
package app.concurrent;

import java.io.IOException;
import java.util.concurrent.Callable;

import cache.disk.DiskCacheCore;

public final class CallableTask implements Callable {
    public final int kind;
    public final Object payload;
    public CallableTask(Object payload, int k) {
        kind = k;
        this.payload = payload;
    }
    @Override
    public final Object call() throws IOException {
        switch (kind) {
            case 0:
                ((androidx.media3.exoplayer.a_2) payload).run();
                break;

            default:
                DiskCacheCore diskCache = (DiskCacheCore) payload;
                // Locking the cache object makes this cleanup exclusive with any other code
                // synchronized on the same cache instance.
                synchronized (diskCache) {
                    diskCache = (DiskCacheCore) payload;
                    // When the writer is null, nothing is trimmed or rebuilt and the call just
                    // returns null.
                    if (diskCache.writer != null) {
                        // Trim the cache and rebuild it when required
                        diskCache.trimToSize();
                        // The rebuild runs only when the cache reports it is needed after
                        // trimming, and the operation count goes back to zero only in that case.
                        if (((DiskCacheCore) payload).needsRebuild()) {
                            ((DiskCacheCore) payload).rebuild();
                            ((DiskCacheCore) payload).operationCount = 0;
                        }
                    }
                }
                break;
        }
        return null;
    }
}
