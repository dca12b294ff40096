/*
 * Holds two MainActivity callbacks: one lifts the mode popup and its bottom mask by the navigation
 * bar's bottom inset, and the other logs a picked media Uri and hands any non-null one to the
 * activity.
 */
package com.melravel.reefcolor

import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.logging.RenderRegistry

// Window-insets listener and media-picker result callback for MainActivity
class MainActivityCallbacks (
    val activity: MainActivity
) : OnApplyWindowInsetsListener, ActivityResultCallback<Uri?> {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navigationBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // Lift the mode popup and its mask above the navigation bar.
        activity.binding.modeSectorPopupContainer.translationY = -navigationBottom.toFloat()
        activity.binding.modeSectorPopupBottomMask.translationY = -navigationBottom.toFloat()
        // The insets are returned unchanged, so they are not consumed here.
        return insets
    }

    override fun onActivityResult(uri: Uri?) {
        RenderRegistry.logger.log("pickVisualMediaLauncher uri $uri")
        // A null Uri means nothing was picked, so only the log line runs.
        if (uri != null) {
            activity.handlePickedMedia(uri)
        }
    }
}
