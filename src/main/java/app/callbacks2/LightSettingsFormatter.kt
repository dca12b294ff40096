/*
 * Turns single values into display text for the light settings popups, or runs small side effects,
 * choosing the case by kind. Each case casts its argument to the type it expects, so the caller
 * must pair each kind with the matching value type.
 */
package app.callbacks2

import android.hardware.camera2.params.MultiResolutionStreamInfo
import android.util.MalformedJsonException
import androidx.camera.camera2.pipe.FrameInfo
import androidx.camera.camera2.pipe.Result3A
import androidx.camera.core.Logger
import androidx.camera.core.UseCase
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
            // toInt truncates toward zero, so 42.9f shows as "42%" and -0.5f shows as "0%".
            0 -> (value as Float).toInt().toString() + "%"
            1 -> (value as Float).toInt().toString() + "%"
            2 -> (value as Float).toInt().toString() + "ms"
            3 -> (value as UriReadCandidate).let { p -> "${p.label}:${p.uri}" }
            // Logs and returns Unit, and leaves the view untouched.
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
            // A negative byte prints as its unsigned value, so (-1).toByte() gives "FF" and 10
            // gives "0A".
            7 -> (value as Byte).let { _ ->
  String.format("%02X", value)
}
            8 -> (value as Float).let { f ->
  if (f == 0f) {
    "0"
  } else {
    // An exact zero prints as "0" instead of "0.0". Other values use one decimal and the default
    // locale, so the separator may be a comma.
    String.format("%.1f", value)
  }
}
            // isProgress is read and its value discarded; the case only returns Unit.
            9 -> (value as CommonViewState).let { state -> state.isProgress; Unit }
            // Every branch is empty, so any Throwable is accepted and Unit is returned.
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
            // Locale.US keeps a dot as the separator; 1234f becomes "12.34".
            11 -> (value as Float).let { _ ->
  String.format(Locale.US, "%.2f", value / 100f)
}
            // Kinds from 12 up are small callbacks of the camera library, written out here; a value
            // of the wrong type throws ClassCastException.
            12 -> { value as Result3A; null }
            13 -> { value as FrameInfo; true }
            14 -> { value as Throwable?; Logger.d("CXCP", "setExternalFlashAeModeAsync: state3AControl.updateSignal completed"); Unit }
            15 -> { value as Throwable?; Logger.d("CXCP", "setTorchIfRequired: torch control completed"); Unit }
            16 -> { value as Result3A; Unit }
            // Kinds 17 and 18 ignore their Unit argument and return false and true.
            17 -> { value as Unit; false }
            18 -> { value as Unit; true }
            // Both parts must be Strings: ("a", "b") gives "a=b", while a null or non-String part
            // throws.
            19 -> (value as Pair<*, *>).let { it.first as String + "=" + it.second as String }
            20 -> (value as Pair<*, *>).let { it.first as String + "=" + it.second as String }
            // Recursion covers nested arrays: arrayOf(1, arrayOf(2, 3)) gives "[1, [2, 3]]", and
            // null gives "null".
            21 -> valueToString(value)
            22 -> { value as List<*>; Unit }
            23 -> { value as List<*>; Unit }
            24 -> { value as List<*>; Unit }
            // Gives camera id, width and height, such as "0:w1920h1080".
            25 -> (value as MultiResolutionStreamInfo).let { it.physicalCameraId + ":w" + it.width + "h" + it.height }
            else -> (value as UseCase).currentConfig
        }
    // Arrays print as [a, b, ...] with each element formatted the same way.
    private fun valueToString(value: Any?): String =
        if (value is Array<*>) value.joinToString(prefix = "[", postfix = "]") { valueToString(it) } else value.toString()
}
