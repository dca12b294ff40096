package app.callbacks2

import android.hardware.camera2.params.MultiResolutionStreamInfo
import android.util.MalformedJsonException
import androidx.camera.camera2.adapter.CameraControlAdapter
import androidx.camera.camera2.impl.CapturePipelineImpl
import androidx.camera.camera2.impl.FlashControl
import androidx.camera.camera2.impl.TorchControl
import androidx.camera.camera2.pipe.FrameInfo
import androidx.camera.camera2.pipe.Result3A
import androidx.camera.camera2.pipe.compat.PruningCamera2DeviceManager
import androidx.camera.camera2.pipe.compat.RetryingCameraStateOpener
import androidx.camera.camera2.pipe.core.Debug
import androidx.camera.camera2.pipe.core.ProcessingQueue
import androidx.camera.camera2.pipe.core.PruningProcessingQueue
import androidx.camera.camera2.pipe.media.AndroidMultiResolutionImageReader
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.UseCaseUtil
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.internal.config.DynamicRangeFormatComboRegistry
import androidx.camera.video.internal.config.FormatComboRegistry
import app.logging.RenderRegistry
import app.ui.callbacks.UriReadCandidate
import com.melravel.reefcolor.model.CommonViewState
import com.melravel.reefcolor.ui.reef.ImageFilterGLSurfaceView
import com.melravel.reefcolor.ui.watermark.ParameterType
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.Locale
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Value formatters and forwarding callbacks; [kind] selects the case.
 */
class LightSettingsFormatter(
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? =
        when (kind) {
            // Kinds 0 to 2 truncate toward zero before adding the unit. For example, 49.9f gives
            // "49%" and 120.7f gives "120ms".
            0 -> (value as Float).toInt().toString() + "%"
            1 -> (value as Float).toInt().toString() + "%"
            2 -> (value as Float).toInt().toString() + "ms"
            3 -> (value as UriReadCandidate).let { p -> "${p.label}:${p.uri}" }
            4 -> (value as ImageFilterGLSurfaceView).let { _ ->
  RenderRegistry.log("ImageFilterGLSurfaceView update skipped")
  Unit
}
            // Kind 5 leaves location and altitude as null, while kind 6 returns text for all four
            // parameter types.
            5 -> (value as ParameterType).let { stable ->
                when (stable) {
                  ParameterType.PARAMETER -> "70mm f/2.6 1/210s ISO72"
                  ParameterType.TIME -> "2026-01-26 10:30"
                  ParameterType.LOCATION -> null
                  ParameterType.ALTITUDE -> null
                }
}
            6 -> (value as ParameterType).let { stable ->
  when (stable) {
    ParameterType.PARAMETER -> "70mm f/2.6 1/210s ISO72"
    ParameterType.TIME -> "2026-01-26 10:30"
    ParameterType.LOCATION -> "Shenzhen"
    ParameterType.ALTITUDE -> "120m"
  }
}
            // This gives two uppercase hex digits, zero-padded. A byte of 10 gives "0A", and a
            // negative byte prints unsigned, so -1 gives "FF".
            7 -> (value as Byte).let { _ ->
  String.format("%02X", value)
}
            // Zero prints as "0". Other values get one decimal in the default locale, so 3.14f
            // gives "3.1" and the separator may be a comma.
            8 -> (value as Float).let { f ->
  if (f == 0f) {
    "0"
  } else {
    String.format("%.1f", value)
  }
}
            9 -> (value as CommonViewState).let { state -> state.isProgress; Unit }
            10 -> (value as Throwable).let { stable ->
  when (stable) {
    is HttpException,
    is ConnectException,
    is SocketTimeoutException,
    is TimeoutCancellationException,
    is UnknownHostException,
    is JSONException,
    is ParseException,
    is MalformedJsonException,
    is IOException -> {}
    else -> {}
  }
}
            // This divides by 100 and always uses Locale.US, so 1234f prints "12.34" with a dot on
            // any device.
            11 -> (value as Float).let { _ ->
  String.format(Locale.US, "%.2f", value / 100f)
}
            // Kinds from 12 up pass the cast value to a static helper and return its result. Any
            // kind above 28 goes to the last registry helper, and a value of the wrong type throws
            // ClassCastException.
            12 -> CameraControlAdapter.a(value as Result3A)
            13 -> CapturePipelineImpl.c(value as FrameInfo)
            14 -> FlashControl.a(value as Throwable)
            15 -> FlashControl.c(value as Throwable)
            16 -> TorchControl.b(value as Result3A)
            17 -> PruningCamera2DeviceManager.b(value as Unit)
            18 -> RetryingCameraStateOpener.a(value as Unit)
            19 -> Debug.c(value as Pair<*, *>)
            20 -> Debug.a(value as Pair<*, *>)
            21 -> Debug.b(value)
            22 -> ProcessingQueue.b(value as List<*>)
            23 -> PruningProcessingQueue.b(value as List<*>)
            24 -> PruningProcessingQueue.c(value as List<*>)
            25 -> AndroidMultiResolutionImageReader.f(value as MultiResolutionStreamInfo)
            26 -> UseCaseUtil.a(value as UseCase)
            27 -> ProcessCameraProvider.Companion.b(value as Void?)
            28 -> DynamicRangeFormatComboRegistry.h(value as FormatComboRegistry.Builder.ContainerScope)
            else -> DynamicRangeFormatComboRegistry.i(value as FormatComboRegistry.Builder.ContainerScope)
        }
}
