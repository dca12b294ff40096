/*
 * Wraps a small deferred task as a Function0 whose case picks the work. The cases call a popup
 * selection listener, run an action gated by a state flag, or set a preview filter. Others draw
 * the camera texture into a frame buffer, set a watermark, start playback, pass a layout or frame
 * style to a callback, request focus and the keyboard, or refresh a temperature slider. Every
 * branch returns Unit.
 */
package app.callbacks2

import android.graphics.Bitmap
import android.net.Uri
import android.opengl.GLES20
import android.widget.TextView
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.sensetime.renderlib.STFrameBuffer
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender
import com.melravel.reefcolor.camera.ui.ColorTemperatureSlider
import com.melravel.reefcolor.ui.PhotoDetailActivity
import com.melravel.reefcolor.ui.components.LightTypeSelectionPopup
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType
import kotlin.Function0 as Action
import kotlin.Function1 as ValueCallback
import app.ui.callbacks.FilterInfo

/**
 * Runs one of several actions chosen by caseIndex and returns Unit. The receiver and argument
 * types must match the case.
 */
class DispatchAction(private val caseIndex: Int, private val receiver: Any, private val argument: Any?) : Action<Any?> {

    override fun invoke(): Any {
        return when (caseIndex) {
            0 -> {
                (receiver as LightTypeSelectionPopup).selectionListener.invoke(argument as DeviceItem)
                Unit
            }
            
             // The receiver action runs only when the state holds true, and a non-Boolean value
             // throws ClassCastException.
             1 -> {
                if ((argument as MutableState<*>).value as Boolean) {
                    (receiver as Action<Any?>).invoke()
                }
                Unit
            }
            
             2 -> {
                val filterName = (argument as FilterInfo).name
                (receiver as FilterPreviewViewModel).setFilter(filterName)
                Unit
            }
            
             3 -> {
                // Drawing happens between bind and unbind, so the clear and the texture draw go
                // into this frame buffer. When textureDrawer is null, the buffer is only cleared.
                val frameBuffer = receiver as STFrameBuffer
                frameBuffer.bind()
                GLES20.glClear(16384)
                val cameraRender = argument as GLCameraRender
                cameraRender.textureDrawer?.drawTexture(cameraRender.inputTexture)
                frameBuffer.unbind()
                Unit
            }
            
             4 -> {
                (receiver as GLCameraRender).setWatermarkBitmap(argument as Bitmap)
                Unit
            }
            
             10 -> {
                (receiver as PhotoDetailActivity).startPlayback(argument as Uri)
                Unit
            }
            
             11 -> {
                (receiver as ValueCallback<Any?, Any?>).invoke(argument as LayoutType)
                Unit
            }
            
             12 -> {
                (receiver as ValueCallback<Any?, Any?>).invoke(argument as FrameStyle)
                Unit
            }
            
             13 -> {
                // Only the first list element is used. Focus is requested before the keyboard is
                // shown, and a null controller means only focus is requested.
                val params = receiver as List<*>
                val focusRequester = params[0] as FocusRequester
                focusRequester.requestFocus()
                val keyboardController = argument as SoftwareKeyboardController?
                keyboardController?.show()
                Unit
            }
            
             15 -> {
                val slider = receiver as ColorTemperatureSlider
                // The condition is checked again after update(), so the text view is made visible
                // only if the slider is still active and at visibility 0 afterwards.
                if (slider.isActive && slider.getVisibility() == 0) {
                    slider.update()
                    if (slider.isActive && slider.getVisibility() == 0) {
                        (argument as TextView).visibility = 0
                    }
                }
                Unit
            }

            else -> Unit
        }
    }
}
