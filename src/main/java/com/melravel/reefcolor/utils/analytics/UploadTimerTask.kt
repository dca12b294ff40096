/*
 * Bridges java.util.Timer ticks to the tracker's coroutine scope, launching one
 * uploadPendingEvents per tick.
 */
package com.melravel.reefcolor.utils.analytics

import java.util.TimerTask
import kotlinx.coroutines.launch

internal class UploadTimerTask(private val tracker: AnalyticsTracker) : TimerTask() {
    override fun run() {
        tracker.scope.launch {
            tracker.uploadPendingEvents()
        }
    }
}
