package com.melravel.reefcolor

import app.recording.CaptureResultListener

/**
 * Receives ISO and shutter updates and stores them while the parameter is in auto mode.
 */

class ParameterChangeHandler (private val activity: MainActivity) : CaptureResultListener {

    /**
     * Values that arrive in manual mode are ignored, so autoIso and autoShutter keep the last auto
     * reading; the labels refresh either way.
     */
    override fun onCaptureResult(iso: Int?, shutterNs: Int?) {
        if (activity.parameterController.isAutoIso()) {
            activity.autoIso = iso
        }
        if (activity.parameterController.isAutoShutter()) {
            activity.autoShutter = shutterNs
        }
        // 刷新 ISO/快门 label
        activity.refreshParameterLabels()
    }
}
