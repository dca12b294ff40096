/*
 * Reports false to the given callback, synchronously and exactly once.
 */
package com.melravel.reefcolor.ui.reef

internal fun notifyCallbackFalse(callback: (Boolean) -> Unit) {
    callback.invoke(false)
}
