package util

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.Resource as LoadedResource

/**
 * An active (in-use) loaded resource with its key; when it is released, [listener] is told so the
 * resource can go back to the memory cache.
 */
class Resource(
    @JvmField val resource: LoadedResource<*>,
    @JvmField val isMemoryCacheable: Boolean,
    @JvmField val isRecyclable: Boolean,
    @JvmField val key: Key,
    @JvmField val listener: Listener
) {
    fun interface Listener {
        fun onResourceReleased(key: Key, resource: Resource)
    }
}
