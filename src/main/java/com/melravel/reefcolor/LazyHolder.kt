package com.melravel.reefcolor

/**
 * Holds a value built once, on first access. SplashActivity reads it only to have it built; no
 * caller uses the value itself.
 */
object LazyHolder {
    val lazyValue by lazy { Unit }
}
