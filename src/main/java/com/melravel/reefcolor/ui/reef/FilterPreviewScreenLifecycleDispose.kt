/*
 * Removes the photo-editor lifecycle observer from its owner when the disposable effect leaves
 * composition, so the observer gets no lifecycle events after the screen is gone.
 */
package com.melravel.reefcolor.ui.reef

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import app.ui.callbacks.PhotoEditorLifecycleObserver

internal class FilterPreviewScreenLifecycleDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleObserver: PhotoEditorLifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }
}
