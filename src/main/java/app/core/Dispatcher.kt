/*
 * Routes callbacks from recording, file encoding, Bluetooth devices, preview recovery, pinch zoom
 * and OTA updates to the single delegate stored in `target`. A constructor fixes `kind` and
 * usually `target`, and each method then casts `target` to the type it needs, so calling a method
 * on an instance built for a different role throws ClassCastException. Recording callbacks update
 * Camera2Impl state and post listener work to its main handler. OTA reports are wrapped in message
 * tasks and sent through an OtaHandler, but only while WsotaLib has a listener.
 */
package app.core

import android.bluetooth.BluetoothDevice
import android.util.Log
import app.recording.ActionListener
import app.camera2.CameraSettings
import app.device.DeviceRegistry
import app.dispatch.CallbackTask
import com.bumptech.glide.load.Options as EncoderOptions
import com.bumptech.glide.load.Encoder as FileEncoder
import app.logging.RenderRegistry
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool as ByteArrayPool
import app.zoom.ZoomHelper
import app.zoom.ZoomHelper as MotionPhotoWriter
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import ota.CommandMessageTask
import ota.ErrorMessageTask
import ota.OtaHandler
import ota.ProgressMessageTask
import ota.ResultMessageTask
import ota.WsotaLib
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.SoftReference
import java.lang.reflect.Field

// Shared implementation for several callbacks; `kind` selects the role and `target` holds its delegate.
class Dispatcher : ActionListener, FileEncoder<Any?> {
    /**
     * Fixed per instance; applyZoom branches on 0 versus any other value, and some constructors
     * hard-code 19, 25 or 5.
     */
    val kind: Int
    /**
     * Untyped delegate that every role method casts to its own expected type.
     */
    var target: Any? = null

    /**
     * Leaves target null, so role methods fail their cast unless target is assigned afterwards.
     */
    constructor(kind: Int, enabled: Boolean) {
        this.kind = kind
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        target = value
    }

    /**
     * Only the settings are kept; the activity argument is not stored.
     */
    constructor(activity: MainActivity, settings: CameraSettings) {
        kind = 19
        target = settings
    }

    constructor(activity: MainActivity) {
        kind = 25
        // Held softly, so the garbage collector may clear the activity under memory pressure and
        // readers can get null back.
        target = SoftReference(activity)
        SoftReference<Any?>(null)
    }

    constructor(field: Field) {
        kind = 5
        target = field
        // Turns off Java access checks once, at construction, so later reflective access through
        // this field can reach non-public members.
        field.isAccessible = true
    }

    /**
     * Pause and resume leave the recording flag and output file unchanged.
     */
    override fun onRecordingPaused() {}

    override fun onRecordingResumed() {}

    override fun onRecordingStopped(durationMs: Long, path: String) {
        val impl = target as Camera2Impl
        impl.recording = false
        if (path != null) {
            impl.outputFile = File(path)
            // Posting runs the listener on the main handler's thread; if no listener is
            // registered, nothing is notified.
            impl.mainHandler.post { impl.videoRecordListener?.onVideoRecordingCompleted(durationMs, path) }
        }
    }

    /**
     * Copies the stream into the file using a 65536-byte buffer borrowed from the pool, with each
     * read filling at most that much. It returns true after reaching end of stream and false on
     * IOException. Any other Throwable is rethrown. Every exit path returns the buffer to the
     * pool.
     */
    override fun encode(data: Any, file: File, options: EncoderOptions): Boolean {
        val stream = data as InputStream
        val pool = target as ByteArrayPool
        val buffer = pool.get(65536, ByteArray::class.java)
        var outStream: OutputStream? = null
        try {
            outStream = FileOutputStream(file)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) break
                outStream.write(buffer, 0, read)
            }
            // Closing inside the try means a failure while flushing on close also takes the
            // IOException path and returns false.
            outStream.close()
        } catch (e: IOException) {
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
            try {
                outStream?.close()
            } catch (ignored: IOException) {
            }
            pool.put(buffer)
            return false
        } catch (e: Throwable) {
            try {
                outStream?.close()
            } catch (ignored: IOException) {
            }
            pool.put(buffer)
            // Rethrown only after the stream is closed and the buffer is returned.
            throw e
        }
        // The stream is already closed on the success path, so this second close is only a
        // fallback, and any error from it is ignored.
        try {
            outStream?.close()
        } catch (ignored: IOException) {
        }
        pool.put(buffer)
        return true
    }

    /**
     * Marks recording as started and sets its output file; onRecordingStopped and onError clear
     * the flag again.
     */
    override fun onRecordingStarted(path: String) {
        val impl = target as Camera2Impl
        impl.recording = true
        impl.outputFile = File(path)
    }

    override fun onError(message: String, e: Exception?) {
        val impl = target as Camera2Impl
        impl.recording = false
        // Also clears the flag, then posts a code-8 CallbackTask carrying the message to the main
        // handler.
        impl.mainHandler.post(CallbackTask(8, impl, message))
    }

    // Maps a flash mode name to its string resource id; unknown modes fall back to the "off" label.
    fun flashModeToResId(flashMode: String): Int {
        (target as Dispatcher).javaClass
        // Matching is exact and case-sensitive; for example "on" or "TORCH" falls through to the
        // last branch.
        return when (flashMode) {
            "ON" -> 2131755050
            "AUTO" -> 2131755048
            else -> 2131755049
        }
    }

    fun onDeviceDisconnected(device: BluetoothDevice) {
        // Every disconnect is logged, but only MasterGripExtended or AuraLight devices change the
        // manager's state or reach its listener.
        RenderRegistry.helper.e("Global: Remote device disconnected: " + device.name)
        val identity = DeviceIdentity(device)
        if (DeviceRegistry.isMasterGripExtended(identity) || DeviceRegistry.isAuraLight(identity)) {
            val state = GlobalDeviceConnectionManager.ManagerState.DISCONNECTED
            val manager = target as GlobalDeviceConnectionManager
            manager.setState(state)
            val listener = manager.deviceListener
            if (listener != null) {
                listener.onDeviceDisconnected(device)
            }
        }
    }

    // Remote keys from RemoteControlManager go to the connection manager by event name.
    fun dispatchRemoteKey(eventName: String, device: BluetoothDevice, value: Byte? = null) {
        (target as GlobalDeviceConnectionManager).handleRemoteKeyEvent(eventName, device, value)
    }

    fun handlePhotoEvent(device: BluetoothDevice) {
        // Passes no value, so the key event is forwarded with value null.
        dispatchRemoteKey("TAKE_PHOTO", device)
    }

    /**
     * Tries to recover a frozen preview in one of three ways. With no engine, it only logs. While
     * recording, it hands off to the registered recovery handler. Otherwise it restarts the
     * preview directly. Exceptions are logged and swallowed, so callers never see a failure.
     */
    fun recoverPreview() {
        val manager = target as GLCameraRender
        manager.javaClass
        Log.d("GLCameraRender", "[PREVIEW_FREEZE_RECOVERY] Attempting to recover camera preview...")
        try {
            val engine = manager.cameraEngine
            if (engine != null) {
                // The log text asks for recording to stop before a restart, so the restart is left
                // to the handler instead of being called here.
                if (engine.isRecording()) {
                    Log.w("GLCameraRender",
                        "[PREVIEW_FREEZE_RECOVERY] Recording preview frozen, request stop recording before restart")
                    val handler = manager.previewRecoveryHandler
                    if (handler != null) {
                        handler.invoke()
                        return
                    }
                    Log.w("GLCameraRender", "[PREVIEW_FREEZE_RECOVERY] No preview freeze recovery handler registered")
                    return
                }
                Log.d("GLCameraRender", "[PREVIEW_FREEZE_RECOVERY] Calling CameraX.restartPreview()...")
                engine.restartPreview()
                return
            }
            Log.w("GLCameraRender", "[PREVIEW_FREEZE_RECOVERY] CameraX instance is null, cannot restart preview")
            return
        } catch (e: Exception) {
            Log.e("GLCameraRender", "[PREVIEW_FREEZE_RECOVERY] Camera recovery failed", e)
            return
        }
    }

    fun applyZoom(scaleFactor: Float, focusX: Float, focusY: Float) {
        // MotionPhotoWriter is an import alias of ZoomHelper, so both branches perform the same
        // cast and scaling.
        when (kind) {
            0 -> {
                val zoom = target as MotionPhotoWriter
                // Zooming in is allowed only while the zoom is below its maximum, and zooming out
                // is always allowed. With max 3, a zoom of 3 ignores a factor of 1.2 but applies
                // 0.8. The check uses the zoom before scaling, so a factor of 1.2 from 2.9 yields
                // 3.48.
                if (zoom.currentZoom() < zoom.maxZoom || scaleFactor < 1.0f) {
                    zoom.javaClass
                    zoom.matrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
                    zoom.refresh()
                }
                return
            }
            else -> {
                val zoom = target as ZoomHelper
                if (zoom.currentZoom() < zoom.maxZoom || scaleFactor < 1.0f) {
                    zoom.javaClass
                    zoom.matrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
                    zoom.refresh()
                }
                return
            }
        }
    }

    fun reportUpdateFail(code: Int, message: String) {
        // Every report method follows this pattern: it does nothing while WsotaLib has no
        // listener, and otherwise it sends the task's message through the handler.
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(CommandMessageTask(this, message, code).message)
        }
    }

    fun reportConnectFail(code: Int, message: String) {
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(ErrorMessageTask(this, message, code).message)
        }
    }

    fun reportBeaconFail(message: String) {
        // Sends a fixed code of 4 and a zero byte alongside the message.
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(CommandMessageTask(this, message, 4, 0.toByte()).message)
        }
    }

    fun reportOtaModeSetSuccess() {
        // Sends a result task with value 1.
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(ResultMessageTask(this, 1).message)
        }
    }

    fun reportUpdateFail(message: String, crcReturned: Int, crcCalculated: Int, id1: Int, id2: Int) {
        // Overload that also carries the returned and calculated CRC values plus two ids.
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(CommandMessageTask(this, message, crcReturned, crcCalculated, id1, id2).message)
        }
    }

    fun reportOtaModeSetFail(message: String) {
        // Sends a fixed code of 0 and a zero byte alongside the message.
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(CommandMessageTask(this, message, 0, 0.toByte()).message)
        }
    }

    fun reportProgress(total: Int, current: Int) {
        // Sends the total and current counts unchanged in a progress task.
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(ProgressMessageTask(this, total, current).message)
        }
    }
}
