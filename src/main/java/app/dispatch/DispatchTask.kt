/*
 * Another kind-switched Runnable: it stores a target, an integer arg, a payload and the kind, and
 * run() casts target and payload to the types each branch needs. arg carries a number, such as a
 * progress, a key into outputs, padding in dp, a battery level or a value forwarded to a listener.
 * The secondary constructor takes payload before arg and reorders them, so both call orders build
 * the same task. A kind with no branch does nothing.
 */
package app.dispatch

import android.bluetooth.BluetoothDevice
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import androidx.camera.core.SurfaceOutput
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.camera.api.camerax.CameraEffectProcessor
import com.melravel.reefcolor.camera.controller.CompositeTouchDelegate
import com.melravel.reefcolor.databinding.FilterIntensityPopupBinding
import com.melravel.reefcolor.ui.filter.FilterIntensityPopup

/** Runs one of several deferred actions, chosen by [kind]. */
class DispatchTask(
    val target: Any?,
    val arg: Int,
    val payload: Any?,
    val kind: Int,
) : Runnable {

    constructor(target: Any?, payload: Any?, arg: Int, kind: Int) : this(target, arg, payload, kind)

    override fun run() {
        when (kind) {
            0 -> {
                val binding = target as FilterIntensityPopupBinding
                val seekbar: View = binding.seekbarIntensityNew
                // The track width excludes padding; before layout the width is 0, so the bubble
                // stays put until the seekbar has been measured.
                val trackWidth = seekbar.width - seekbar.paddingLeft - seekbar.paddingRight
                if (trackWidth > 0) {
                    // Place the bubble above the thumb position for the given progress (0..100)
                    val halfThumb = 16 *
                        (payload as FilterIntensityPopup).context.resources.displayMetrics.density /
                        2.0f
                    // The thumb centre runs from start to paddingLeft + trackWidth - halfThumb.
                    // For example, at density 2 halfThumb is 16, and with paddingLeft 20,
                    // trackWidth 200, arg 50 and a bubble 40 wide, start is 36, the span is 168
                    // and translationX = 0.5*168 + 36 - 20 = 100.
                    val start = seekbar.paddingLeft + halfThumb
                    val translation = arg / 100.0f * (seekbar.paddingLeft + trackWidth - halfThumb - start) + start -
                        binding.tvIntensityBubble.measuredWidth / 2.0f
                    binding.tvIntensityBubble.translationX = translation
                }
            }

            1 -> {
                val processor = target as CameraEffectProcessor
                val outputTarget = processor.outputs[arg]
                // The output is released only while the entry stored under this key is still an
                // equal SurfaceOutput, so a late callback for a replaced output leaves the newer
                // one alone.
                if (outputTarget?.surfaceOutput == payload as SurfaceOutput) {
                    processor.releaseOutput(arg)
                }
            }

            2 -> {
                val rect = Rect()
                val view = target as View
                view.getHitRect(rect)
                // arg is in dp and converted to pixels, truncated; for example, 12 dp at density 3
                // grows each side by 36 px.
                val extra = (arg * view.resources.displayMetrics.density).toInt()
                rect.left -= extra
                rect.top -= extra
                rect.right += extra
                rect.bottom += extra
                val delegate = TouchDelegate(rect, view)
                val parent = payload as View
                // An existing plain delegate is wrapped with the new one in a
                // CompositeTouchDelegate so neither is lost, an existing composite just gains the
                // new delegate, and a parent with no delegate gets the new one directly.
                if (parent.touchDelegate != null && parent.touchDelegate !is CompositeTouchDelegate) {
                    val composite = CompositeTouchDelegate(parent)
                    val existing = parent.touchDelegate
                    val delegates = composite.delegates
                    delegates.add(existing)
                    delegates.add(delegate)
                    parent.touchDelegate = composite
                } else if (parent.touchDelegate is CompositeTouchDelegate) {
                    (parent.touchDelegate as CompositeTouchDelegate).delegates.add(delegate)
                } else {
                    parent.touchDelegate = delegate
                }
            }

            4 -> {
                val dispatcher = target as DrmSessionEventListener.EventDispatcher
                (payload as DrmSessionEventListener).onDrmSessionAcquired(
                    dispatcher.windowIndex,
                    dispatcher.mediaPeriodId,
                    arg,
                )
            }

            6 -> {
                val activity = target as MainActivity
                val device = MainActivity.connectedDevice()
                // The indicator changes only when the event's device is the connected one; with no
                // connected device a null address is compared, so nothing changes.
                if (device?.address == (payload as BluetoothDevice).address) {
                    activity.requireBinding().cbBatteryIndicator.progress = arg
                }
            }
        }
    }
}
