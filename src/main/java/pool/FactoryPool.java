/*
 * Wraps a synchronized pool so acquire never returns null: when the pool is empty, the factory
 * builds a new object. For a VideoFilterEffect, the state holder's released flag is cleared on
 * acquire and set on release. Every released object goes through the resetter before the pool is
 * offered it.
 */
package pool;

import android.util.Log;

import androidx.core.util.Pools;

public final class FactoryPool implements Pools.Pool {
    public final ObjectFactory factory;
    public final Pools.SynchronizedPool pool;
    public final Resetter resetter;

    public FactoryPool(Pools.SynchronizedPool synchronizedPool, ObjectFactory objectFactory, Resetter resetter) {
        this.pool = synchronizedPool;
        this.factory = objectFactory;
        this.resetter = resetter;
    }

    @Override
    public final Object acquire() {
        Object acquire = this.pool.acquire();
        if (acquire == null) {
            acquire = this.factory.create();
            // Level 2 is Log.VERBOSE, which matches the Log.v call below.
            if (Log.isLoggable("FactoryPools", 2)) {
                StringBuilder message = new StringBuilder("Created new ");
                message.append(acquire.getClass());
                Log.v("FactoryPools", message.toString());
            }
        }
        if (acquire instanceof VideoFilterEffect) {
            ((VideoFilterEffect) acquire).getStateHolder().released = false;
        }
        return acquire;
    }

    @Override
    public final boolean release(Object obj) {
        if (obj instanceof VideoFilterEffect) {
            ((VideoFilterEffect) obj).getStateHolder().released = true;
        }
        this.resetter.reset(obj);
        // Returns the pool's answer. The object has already been reset even when the pool refuses
        // it.
        return this.pool.release(obj);
    }
}
