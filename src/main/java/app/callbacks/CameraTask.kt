/*
 * Packs seven UI actions into one zero-argument function object: a tap counter that opens a save
 * dialog for a log file, a tap counter that flips and saves a stabilization flag, rebuilding a
 * renderer's frame buffers, starting a capture, saving a slider value and applying it to a light,
 * starting account deletion, and logging live-photo capture stats. The four untyped fields are set
 * once in a constructor and are read only by invoke. What each field holds depends on kind.
 * Counters live in the Compose state objects that are passed in, so counts carry over between
 * invocations while the caller keeps that state.
 */
package app.callbacks

import android.content.Context
import android.os.Debug
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.camera2.CameraController2
import app.capture.MotionPhotoMetadata
import app.device.MmkvHolder
import com.melravel.reefcolor.camera.CameraApi
import com.sensetime.renderlib.STFrameBuffer
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import com.melravel.reefcolor.camera.domain.usecase.LivePhotoCaptureUseCase
import com.melravel.reefcolor.ui.ConfigItem
import com.melravel.reefcolor.ui.account.AccountViewModel
import com.melravel.reefcolor.ui.account.DeleteStep
import com.melravel.reefcolor.utils.FlashLightParams
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import kotlin.Function0 as Action
import filelog.LogFileExporter
import kotlin.jvm.internal.Ref
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Callback shared by several screens; [kind] selects which action [invoke] runs.
 */
class CameraTask : Action<Any?> {
    /**
     * Values 0, 1, 2, 3, 5 and 6 have their own branches, and any other value runs the live-photo
     * stats branch.
     */
    val kind: Int
    /**
     * Holds the object being acted on, and its type depends on kind, for example a Context for
     * kind 1 or a GLCameraRender for kind 2.
     */
    val receiver: Any?
    val extra: Any?
    val payload: Any?

    constructor(
        receiver: Any?,
        extra: Any?,
        kind: Int,
        payload: Any?,
    ) {
        this.kind = kind
        this.receiver = receiver
        this.extra = extra
        this.payload = payload
    }

    /**
     * Fixes kind to 1 and stores profile as extra, so kind 1's casts line up: extra is read as the
     * MutableState<Boolean> flag and payload as the tap counter.
     */
    constructor(
        receiver: Context,
        payload: MutableIntState,
        profile: MutableState<Boolean>,
    ) : this(receiver, profile, 1, payload)

    /**
     * Each branch casts receiver, extra and payload to the types its kind expects, so a mismatched
     * kind throws ClassCastException. Kind 4 and any kind other than 0 to 6 fall through to the
     * live-photo stats branch.
     */
    override fun invoke(): Any? =
        when (kind) {
            // The payload counter grows by one per tap, and extra must be a launcher that takes a
            // suggested file name.
            0 -> {
                val counter = payload as MutableIntState
                counter.intValue = counter.intValue + 1

                // Every fifth tap asks for a destination for the redirected log file
                if (counter.intValue == 5) {
                    // The counter is reset before the enabled check, so the count starts over even
                    // when export is off; taps one to four do nothing.
                    counter.intValue = 0
                    if (LogFileExporter.enabled) {
                        // The device locale formats the timestamp, and the resulting name is
                        // passed to the launcher only as a suggested file name.
                        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                        val filename = "timber_redirect_$timestamp.txt"
                        (extra as ManagedActivityResultLauncher<String, *>).launch(filename)
                    }
                }
                // Every branch ends in Unit, so invoke's Any? result is always Unit when no cast
                // or call throws.
                Unit
            }

            1 -> {
                val context = receiver as Context
                val counter = payload as MutableIntState
                counter.intValue = counter.intValue + 1
                // Twenty taps toggle CameraX stabilization
                if (counter.intValue >= 20) {
                    // The test uses >= 20, so a counter that was already at or past 20 still flips
                    // the flag on the next tap.
                    val state = extra as MutableState<Boolean>
                    val next = !state.value
                    // The new value is written to MMKV before the state changes, so the saved
                    // setting survives a restart while the state refreshes the UI.
                    MmkvHolder.mmkvStore.encode("key_enable_camera_x_stabilization", next)
                    state.value = next
                    // Resetting to 0 means another twenty taps are needed to flip the flag back.
                    counter.intValue = 0
                    val message = if (next) "camera stabilization enable" else "camera stabilization disable"
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
                Unit
            }

            2 -> {
                val renderer = receiver as GLCameraRender
                // Old resources are released before the three buffer references are replaced.
                renderer.releaseResources()
                // The IntRef elements are read when invoke runs, not when the task is built, so
                // any change to the refs made before invoking is used.
                val width = extra as Ref.IntRef
                val height = payload as Ref.IntRef
                renderer.firstFrameBuffer = STFrameBuffer(width.element, height.element)
                renderer.secondFrameBuffer = STFrameBuffer(width.element, height.element)
                renderer.thirdFrameBuffer = STFrameBuffer(width.element, height.element)
                // Rendering is turned on only after all three buffers exist, and then the viewport
                // is updated.
                renderer.rendering = true
                renderer.updateViewport()
                Unit
            }

            3 -> {
                // Passes the capture request to the controller, with extra as the camera API and
                // payload as the result callback.
                val controller = receiver as CameraController2
                val callback = payload as ImageCaptureCallback
                val api = extra as CameraApi
                controller.capture(api, callback)
                Unit
            }

            5 -> {
                val item = receiver as ConfigItem.Slider
                val context = extra as Context
                val sliderValue = payload as MutableState<Number>
                // Converting through Float then Int truncates toward zero, so a slider value of
                // 42.7 is stored as 42.
                val newValue = sliderValue.value.toFloat().toInt()
                MmkvHolder.mmkvStore.putInt(item.key, newValue)
                // If the analytics instance is null this throws IllegalStateException, after the
                // value has already been saved.
                val analytics = TaiCameraAnalytics.instance
                    ?: error("TaiCameraAnalytics has not been initialized. Make sure Hilt is properly configured.")
                analytics.trackDeviceSetting(item.analyticName, item.settingConfigParam)
                // The match is case-sensitive, and only brightness keys for lights reach the
                // device code.
                if (item.key.startsWith("flash_light_brightness", false)) {
                    try {
                        val activeManager = GlobalDeviceConnectionManager.getInstance(context)
                        // The address is the text after the last underscore, so a key of
                        // "flash_light_brightness_A1" gives "A1".
                        val address = item.key.substringAfterLast('_')
                        val flashMode = FlashLightParams.getFlashMode(address)
                        // Mode codes 3 and 4 go to flash brightness, and any other code goes to
                        // the supplementary light.
                        if (flashMode == 3 || flashMode == 4) {
                            activeManager.setFlashLightBrightnessForDevice(newValue, address)
                            app.logging.RenderRegistry.helper.apply {
                                tag("SliderSettingItem")
                                debug("设置闪光灯亮度: $newValue% (模式: FLASH, address=$address)")
                            }
                        } else {
                            activeManager.setSuppleLightBrightnessForDevice(newValue, address)
                            app.logging.RenderRegistry.helper.apply {
                                tag("SliderSettingItem")
                                debug("设置补光灯亮度: $newValue% (模式: SUPPLE, code: $flashMode, address=$address)")
                            }
                        }
                    } catch (e: Exception) {
                        // Exceptions from the manager lookup or the brightness calls are logged,
                        // not rethrown, so the saved slider value stays in place.
                        app.logging.RenderRegistry.helper.apply {
                            tag("SliderSettingItem")
                            error(e, "设置灯亮度失败")
                        }
                    }
                }
                Unit
            }

            6 -> {
                val viewModel = receiver as AccountViewModel
                val deleteStep = extra as MutableState<DeleteStep>
                val emailState = payload as State<String?>
                // The step becomes PROCESSING before the request is sent, and a null email is sent
                // as an empty string.
                deleteStep.value = DeleteStep.PROCESSING
                val accountName = emailState.value.orEmpty()
                viewModel.requestDeletion(accountName)
                Unit
            }

            else -> {
                // The metadata gives the requested pre-roll and post-roll lengths and the
                // presentation timestamp that are compared against the file.
                val metadata = extra as MotionPhotoMetadata
                val presentationTimestampUs = metadata.presentationTimestampUs
                val useCase = receiver as LivePhotoCaptureUseCase
                // A null file is allowed, and the check below skips the stats when the file is
                // missing or 1024 bytes or smaller.
                val videoFile = payload as File?
                // Only videos larger than 1 KB are inspected
                if (videoFile != null && videoFile.exists() && videoFile.length() > 1024L) {
                    try {
                        val actualDurationMs = useCase.getVideoDuration(videoFile)
                        val postRollMs = metadata.postRollMs
                        val preRollMs = metadata.preRollMs
                        val keyFrames = useCase.findKeyFrameInfo(videoFile, presentationTimestampUs)
                        val runtime = Runtime.getRuntime()
                        // Used heap is total minus free, and the integer division by 1048576
                        // truncates, so 50,000,000 bytes is shown as 47 MB.
                        val javaHeapMb = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
                        val nativeHeapMb = Debug.getNativeHeapAllocatedSize() / 1048576L
                        val memoryInfo = Debug.MemoryInfo()
                        Debug.getMemoryInfo(memoryInfo)
                        // totalPss is given in kilobytes, so dividing by 1024 gives whole
                        // megabytes.
                        val pssMb = memoryInfo.totalPss / 1024L
                        // Key-frame fields that are null are printed as N/A, and requestedTotalMs
                        // is the sum of pre-roll and post-roll.
                        app.logging.RenderRegistry.helper.apply {
                            tag("LivePhotoCapture")
                            debug(
                                StringBuilder("=== Live Photo Capture Stats ===\n")
                                    .append("path: ${videoFile.absolutePath}").append('\n')
                                    .append("sizeBytes: ${videoFile.length()}").append('\n')
                                    .append("preRollMs: $preRollMs").append('\n')
                                    .append("postRollMs: $postRollMs").append('\n')
                                    .append("requestedTotalMs: ${preRollMs + postRollMs}").append('\n')
                                    .append("actualVideoDurationMs: $actualDurationMs").append('\n')
                                    .append("presentationTimestampUs: $presentationTimestampUs").append('\n')
                                    .append("nearestKeyFrameUs: ${keyFrames.nearest ?: "N/A"}").append('\n')
                                    .append("firstKeyFrameUs: ${keyFrames.first ?: "N/A"}").append('\n')
                                    .append("lastKeyFrameUs: ${keyFrames.last ?: "N/A"}").append('\n')
                                    .append("keyFrameCount: ${keyFrames.count}").append('\n')
                                    .append("javaHeapMB: $javaHeapMb").append('\n')
                                    .append("nativeHeapMB: $nativeHeapMb").append('\n')
                                    .append("pssMB: $pssMb").append("\n=================================\n")
                                    .toString(),
                            )
                        }
                    } catch (e: Exception) {
                        // Any failure while reading the duration, key frames or memory is logged
                        // as a warning and not thrown to the caller.
                        app.logging.RenderRegistry.helper.apply {
                            tag("LivePhotoCapture")
                            warn(e, "Failed to log Live Photo capture stats")
                        }
                    }
                } else {
                    // This branch runs when the file is null, missing or too small.
                    app.logging.RenderRegistry.helper.apply {
                        tag("LivePhotoCapture")
                        debug("Live Photo capture stats skipped: source video invalid")
                    }
                }
                Unit
            }
        }
}
