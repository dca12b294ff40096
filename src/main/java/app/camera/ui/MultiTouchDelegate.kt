package app.camera.ui

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/**
 * The delegate's own bounds are empty. Events are handled only by the delegates in the list, and
 * with none it returns false.
 */
class MultiTouchDelegate(view: View) : TouchDelegate(Rect(), view) {
    val delegates = mutableListOf<TouchDelegate>()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every delegate gets the event; it counts as handled if any of them handled it.
        var handled = false
        // The loop does not stop at the first handler, so every delegate sees each event.
        for (touchDelegate in delegates) {
            if (touchDelegate.onTouchEvent(event)) {
                handled = true
            }
        }
        return handled
    }
}
