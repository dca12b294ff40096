/*
 * Builds FactoryPools of a given capacity from a factory, and every pool shares the single
 * DEFAULT_RESETTER instance.
 */
package pool;

import androidx.core.util.Pools;

import app.media.MediaHelper;

public abstract class FactoryPools {
    public static final MediaHelper DEFAULT_RESETTER = new MediaHelper(15);

    /**
     * i is the most idle objects kept. Pools.SynchronizedPool rejects a size of zero or less.
     */
    public static FactoryPool createPool(int i, ObjectFactory objectFactory) {
        Pools.SynchronizedPool synchronizedPool = new Pools.SynchronizedPool(i);
        MediaHelper resetter = DEFAULT_RESETTER;
        return new FactoryPool(synchronizedPool, objectFactory, resetter);
    }
}
