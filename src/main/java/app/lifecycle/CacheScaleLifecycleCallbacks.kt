/*
 * Scales the image loader's in-memory cache by a factor taken from the loader's default extras,
 * then undoes it once an activity starts. registerCallbacks multiplies the cache's maxSize and
 * subscribes this object to application-wide activity callbacks. The first onActivityStarted calls
 * unregisterCallbacks, which unsubscribes and divides maxSize back by the same factor. With a
 * factor of exactly 1.0, both methods do nothing.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.imageloader.ImageLoaderKeys
import coil3.ImageLoader

internal class CacheScaleLifecycleCallbacks(
    private val cacheHolder: AnalyticsTracker,
    imageLoader: ImageLoader
) : Application.ActivityLifecycleCallbacks {
    /**
     * Falls back to 1.0 when the extra is absent; a non-numeric value makes the cast throw during
     * construction.
     */
    private val scale: Double =
        ((imageLoader.defaults.extras[ImageLoaderKeys.memoryCacheScale] ?: 1.0) as Number).toDouble()

    fun registerCallbacks(context: Context) {
        if (scale != 1.0) {
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
            val imageLoader = cacheHolder.imageLoaderReference.get()
            if (imageLoader == null) {
                cacheHolder.shutdown()
                return
            }
            imageLoader.memoryCache?.let { memoryCache ->
                val maxSize = memoryCache.maxSize
                // For example, a scale of 0.5 turns a maxSize of 100 into 50, and toLong drops any
                // fraction.
                memoryCache.maxSize = (scale * maxSize).toLong()
            }
        }
    }

    fun unregisterCallbacks(context: Context) {
        if (scale != 1.0) {
            (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(this)
            val imageLoader = cacheHolder.imageLoaderReference.get()
            if (imageLoader == null) {
                cacheHolder.shutdown()
                return
            }
            imageLoader.memoryCache?.let { memoryCache ->
                val defaultMaxSize = (memoryCache.maxSize / scale).toLong()
                memoryCache.maxSize = defaultMaxSize
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        unregisterCallbacks(activity)
    }
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
