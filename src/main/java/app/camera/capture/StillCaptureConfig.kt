/*
 * Holds an output's image format, size and label; toString prints them under the name
 * StillCaptureOutputConfig.
 */
package app.camera.capture

import android.util.Size

internal data class StillCaptureConfig(val format: Int, val size: Size, val label: String) {
    override fun toString(): String =
        "StillCaptureOutputConfig(format=$format, size=$size, label=$label)"
}
