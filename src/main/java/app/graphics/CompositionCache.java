/*
 * Process-wide LruCache that holds at most 20 entries, because each entry has a default size of
 * one.
 */
package app.graphics;

import androidx.collection.LruCache;

public final class CompositionCache {
    public static final CompositionCache INSTANCE;
    public final LruCache cache;

    static {
        INSTANCE = new CompositionCache();
    }

    public CompositionCache() {
        cache = new LruCache<>(20);
    }

}
