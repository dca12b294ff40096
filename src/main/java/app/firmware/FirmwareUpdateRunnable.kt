package app.firmware

import app.logging.RenderRegistry
import com.melravel.reefcolor.domain.usecase.FirmwareUpdateUseCase

/**
 * Posted popupDelayMillis after an update popup closed (kinds 1 and 3) or could not be shown
 * (kind 0): the queue of devices waiting for a firmware check moves on again.
 */
class FirmwareUpdateRunnable(private val state: FirmwareUpdateUseCase, private val kind: Int) : Runnable {
    override fun run() {
        RenderRegistry.helper.debug("Firmware update queue resumes, kind $kind")
        state.startPolling()
    }
}
