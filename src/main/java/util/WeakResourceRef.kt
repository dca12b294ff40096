package util

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.Resource as LoadedResource
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/**
 * Weakly tracks an active [Resource] under its key. The loaded resource inside is held strongly
 * only when it may go back to the memory cache, so it can be re-wrapped once the active one is
 * collected.
 */
class WeakResourceRef(
    @JvmField val key: Key,
    referent: Resource,
    queue: ReferenceQueue<in Resource>
) : WeakReference<Resource>(referent, queue) {
    @JvmField
    val isCacheable: Boolean = referent.isMemoryCacheable

    @JvmField
    var resource: LoadedResource<*>? = if (referent.isMemoryCacheable) referent.resource else null
}
