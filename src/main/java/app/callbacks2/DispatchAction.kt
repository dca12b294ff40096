package app.callbacks2

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import android.widget.TextView
import androidx.camera.camera2.adapter.SupportedSurfaceCombination
import androidx.camera.camera2.compat.quirk.AeFpsRangeLegacyQuirk
import androidx.camera.camera2.config.UseCaseGraphContext
import androidx.camera.camera2.pipe.CameraMetadata
import androidx.camera.video.internal.muxer.Media3MuxerImpl
import androidx.camera.video.internal.muxer.MediaMuxerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import capture.CaptureHelper
import coil3.gif.a_2
import com.sensetime.renderlib.STFrameBuffer
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender
import com.melravel.reefcolor.camera.domain.usecase.LivePhotoCaptureUseCase
import com.melravel.reefcolor.camera.ui.ColorTemperatureSlider
import com.melravel.reefcolor.ui.PhotoDetailActivity
import com.melravel.reefcolor.ui.components.LightTypeSelectionPopup
import com.melravel.reefcolor.ui.reef.FilterPreviewViewModel
import com.melravel.reefcolor.ui.watermark.FrameStyle
import com.melravel.reefcolor.ui.watermark.LayoutType
import decoding.HeaderDecodedListener
import kotlin.Function0 as Action
import kotlin.Function1 as ValueCallback
import gif.GifFrameSource
import app.ui.callbacks.FilterInfo
import keys.EntryKey
import signatures.ImageSignatures
import streams.StreamUtils
import java.io.File
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref

/**
 * Runs one of several actions chosen by caseIndex. Cases that call through return the callee's
 * result, the others return Unit. The receiver and argument types must match the case.
 */
class DispatchAction(private val caseIndex: Int, private val receiver: Any, private val argument: Any?) : Action<Any?> {

    override fun invoke(): Any {
        return when (caseIndex) {
            0 -> {
                (receiver as LightTypeSelectionPopup).selectionListener.invoke(argument as DeviceItem)
                Unit
            }
            
             1 -> {
                // The receiver action runs only when the state's value is true at the moment of
                // invocation.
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
                val frameBuffer = receiver as STFrameBuffer
                // The buffer is bound before clearing and drawing, so both target it. Unbinding
                // afterwards keeps later drawing out of it.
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
            
             5 -> {
                SupportedSurfaceCombination.b(receiver as SupportedSurfaceCombination, argument as List<*>)
            }
            
             6 -> {
                AeFpsRangeLegacyQuirk.a(receiver as CameraMetadata, argument as AeFpsRangeLegacyQuirk)
            }
            
             7 -> {
                UseCaseGraphContext.a(receiver as Map<*, *>, argument as UseCaseGraphContext)
            }
            
             8 -> {
                Media3MuxerImpl.c(receiver as Media3MuxerImpl, argument as MediaFormat)
            }
            
             9 -> {
                MediaMuxerImpl.b(receiver as MediaMuxerImpl, argument as MediaFormat)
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
                val params = receiver as List<*>
                // The receiver list must hold a FocusRequester at index 0. Focus is requested
                // before the keyboard is shown, and a null controller skips the show.
                val focusRequester = params[0] as FocusRequester
                focusRequester.requestFocus()
                val keyboardController = argument as SoftwareKeyboardController?
                keyboardController?.show()
                Unit
            }
            
             14 -> {
                // Release happens before the directory is cleaned.
                CaptureHelper.release((receiver as LivePhotoCaptureUseCase).activity)
                val currentTimeMillis = System.currentTimeMillis()
                val listFiles = (argument as File).listFiles()
                // listFiles() returns null when the path is not a readable directory, and then
                // nothing is deleted. Only direct children are checked. A failed delete is ignored
                // and retried on the next run.
                if (listFiles != null) {
                    for (file in listFiles) {
                        // delete files older than 24 hours
                        if (currentTimeMillis - file.lastModified() > 86400000L) {
                            file.delete()
                        }
                    }
                }
                Unit
            }
            
             15 -> {
                val slider = receiver as ColorTemperatureSlider
                if (slider.isActive && slider.getVisibility() == 0) {
                    slider.update()
                    // The condition is checked again after update(). The text view becomes visible
                    // only if the slider is still active with visibility 0 afterwards.
                    if (slider.isActive && slider.getVisibility() == 0) {
                        (argument as TextView).visibility = 0
                    }
                }
                Unit
            }
            
             16 -> {
                val pair = receiver as EntryKey
                val reference = argument as kotlin.reflect.KClass<*>
                // Returns a single-entry map from the key to the reference.
                mapOf(Pair(pair, reference))
            }
            
             17 -> {
                (receiver as Regex).b(argument as String)
            }
            
            else -> {
                val booleanRef = argument as Ref.BooleanRef
                val decoder = receiver as a_2
                var source = decoder.a
                if (decoder.c_3) {
                    val buffer = source.source()
                    // Only when decoder.c_3 is set and the data starts with either signature is
                    // the source rewrapped through GifFrameSource.
                    if (buffer.rangeEquals(0L, ImageSignatures.SIGNATURE) || buffer.rangeEquals(0L, ImageSignatures.ALT_SIGNATURE)) {
                        source = com.bumptech.glide.c.b(StreamUtils.buffered(GifFrameSource(source.source())), source.fileSystem())
                    }
                }
                // The image source is closed once decoding returns or throws.
                source.use { imageSource ->
                    val decodeSource = com.bumptech.glide.d_2.r(imageSource, decoder.b) ?: run {
                        val bufferedSource = imageSource.source()
                        val byteBuffer = bufferedSource.use {
                            // Pulls the entire stream into memory so the direct buffer can be
                            // sized to the exact byte count.
                            bufferedSource.request(Long.MAX_VALUE)
                            val allocated = ByteBuffer.allocateDirect(bufferedSource.buffer.size.toInt())
                            while (!bufferedSource.buffer.exhausted()) {
                                bufferedSource.buffer.read(allocated)
                            }
                            // flip() sets the limit to the bytes written and rewinds to 0, so
                            // ImageDecoder reads from the start.
                            allocated.flip()
                            allocated
                        }
                        ImageDecoder.createSource(byteBuffer)
                    }
                    val decodeDrawable = ImageDecoder.decodeDrawable(decodeSource, HeaderDecodedListener(decoder, booleanRef, 1))
                    decodeDrawable
                }
            }
        }
    }
}
