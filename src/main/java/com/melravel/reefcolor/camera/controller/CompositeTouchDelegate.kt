package com.melravel.reefcolor.camera.controller

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/** Lets one parent hold several touch delegates; each one is offered the event in turn. */
class CompositeTouchDelegate(view: View) : TouchDelegate(Rect(), view) {
    val delegates = mutableListOf<TouchDelegate>()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var handled = false
        for (delegate in delegates) {
            if (delegate.onTouchEvent(event)) handled = true
        }
        return handled
    }
}
