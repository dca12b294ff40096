/*
 * Lets a Compose DisposableEffect remove its lifecycle observer when the effect leaves composition
 * or restarts.
 */
package com.melravel.reefcolor.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Disposable wrapper for lifecycle observer
 */
internal class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Removes only this observer from its owner.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
