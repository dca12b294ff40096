package app.logging

import timber.log.Timber

/**
 * The tree App plants when logging is on: Timber's own tree that writes to logcat.
 */
typealias LogcatTree = Timber.DebugTree
