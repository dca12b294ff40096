package com.melravel.reefcolor.domain.usecase

import android.os.Handler
import android.os.Looper
import app.bridge.ActionDispatcher
import app.logging.RenderRegistry
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.MainActivityCallbacks2
import com.melravel.reefcolor.domain.manager.FirmwareUpdateChecker

/**
 * Firmware update checks for the connected devices of the camera screen: addresses wait in a
 * queue and are checked one at a time by the checker; the check callback (ActionDispatcher's
 * onFirmwareChecked/onFirmwareCheckFailed) clears pending and shows the update popup.
 */
class FirmwareUpdateUseCase(
    val activity: MainActivity,
    private val checker: FirmwareUpdateChecker
) {
    val context get() = activity
    val handler = Handler(Looper.getMainLooper())
    var coldStartCheckCompleted = false
    val queue = LinkedHashSet<String>()
    val shownDevices = HashSet<String>()
    var pending: String? = null
    var listener: MainActivityCallbacks2? = null
    var popupShowing = false
    val popupDelayMillis = 1000L
    private var polling = false

    private val poll = object : Runnable {
        override fun run() {
            val next = queue.firstOrNull { it !in shownDevices }
            if (next == null) {
                polling = false
                return
            }
            if (pending == null && !shouldDelay()) {
                pending = next
                RenderRegistry.helper.debug("Checking firmware of $next")
                checker.checkFirmwareUpdate(activity, next, ActionDispatcher(0, this@FirmwareUpdateUseCase, next))
            }
            handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    // A check result arriving while an update popup is up waits in the queue.
    fun shouldDelay() = popupShowing

    fun enqueueDevice(address: String) {
        queue.add(address)
    }

    fun startPolling() {
        if (polling) return
        polling = true
        handler.post(poll)
    }

    fun checkFirmwareUpdate(address: String) {
        enqueueDevice(address)
        startPolling()
    }

    private companion object {
        const val POLL_INTERVAL_MS = 1000L
    }
}
