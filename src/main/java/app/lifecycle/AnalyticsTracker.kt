/*
 * Internal contract exposing a weakly held Coil image loader and shutdown.
 */
package app.lifecycle

import coil3.ImageLoader
import java.lang.ref.WeakReference

internal interface AnalyticsTracker {
    /**
     * get() returns null once the loader is collected.
     */
    val imageLoaderReference: WeakReference<ImageLoader>
    fun shutdown()
}
