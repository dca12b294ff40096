/*
 * Holds a coil extras key for a memory cache scale factor, defaulting to 1.0.
 */
package app.imageloader

import coil3.Extras

object ImageLoaderKeys {
    val memoryCacheScale = Extras.Key(default = 1.0)
}
