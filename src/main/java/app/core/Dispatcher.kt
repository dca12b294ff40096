package app.core

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import app.recording.ActionListener
import app.bluetooth.BluetoothStateReceiver
import app.cache.ContextProvider
import app.camera2.CameraSettings
import app.device.DeviceRegistry
import app.dispatch.CallbackTask
import com.bumptech.glide.load.Options as EncoderOptions
import com.bumptech.glide.load.Encoder as FileEncoder
import app.logging.RenderRegistry
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool as ByteArrayPool
import app.picture.PictureRecycler
import app.render.DelayPolicy
import app.render.FirmwareStatus
import app.render.PolicyTransformer
import app.render.RetryPolicy
import app.render.Transformer
import app.render.TransformerProvider
import app.text.FilterLookup
import app.text.MatchIterator
import app.text.PatternSource
import app.text.QueryEncoder
import app.text.RenderMatcher
import app.transform.TransformerImpl
import app.zoom.ZoomHelper
import app.zoom.ZoomHelper as MotionPhotoWriter
import com.luck.picture.lib.adapter.holder.PreviewAudioHolder
import com.luck.picture.lib.adapter.holder.PreviewImageHolder
import com.luck.picture.lib.adapter.holder.PreviewVideoHolder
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
import java.util.Collections

// Shared implementation for several callbacks; `kind` selects the role and `target` holds its delegate.
class Dispatcher : RenderMatcher, ActionListener, TransformerProvider,
    FileEncoder<Any?> {
    val kind: Int
    var target: Any? = null

    constructor(kind: Int, enabled: Boolean) {
        this.kind = kind
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        target = value
    }

    constructor(activity: MainActivity, settings: CameraSettings) {
        kind = 19
        target = settings
    }

    constructor(states: BluetoothStateReceiver) {
        kind = 26
        // Copies the map so that later changes to states.states are not seen here, and wraps the
        // copy so it cannot be changed through target.
        target = Collections.unmodifiableMap(HashMap(states.states))
    }

    constructor(context: Context) {
        kind = 14
        target = ContextProvider(context, 0)
    }

    constructor(activity: MainActivity) {
        kind = 25
        // Held softly so the activity can still be reclaimed under memory pressure, so callers
        // must expect get() to return null.
        target = SoftReference(activity)
        SoftReference<Any?>(null)
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 22 holds a 500 ms DelayPolicy, kind 24 wraps a nested kind-22 Dispatcher, and every
        // other kind gets RetryPolicy(7).
        target = when (kind) {
            22 -> DelayPolicy(500L)
            24 -> Dispatcher(22)
            else -> RetryPolicy(7)
        }
    }

    constructor(field: Field) {
        kind = 5
        target = field
        // Makes later reflective reads work even when the field is private.
        field.isAccessible = true
    }

    /**
     * The first argument is ignored; only the second is looked up.
     */
    override fun apply2(first: Any?, second: Any?): Any? {
        return (target as FilterLookup).apply(second)
    }

    override fun onRecordingPaused() {}

    override fun onRecordingResumed() {}

    /**
     * Recording is cleared even without a path. Only with a path is the file set and the finish
     * task posted to the main thread.
     */
    override fun onRecordingStopped(durationMs: Long, path: String) {
        val impl = target as Camera2Impl
        impl.recording = false
        if (path != null) {
            impl.outputFile = File(path)
            impl.mainHandler.post { impl.videoRecordListener?.onVideoRecordingCompleted(durationMs, path) }
        }
    }

    /**
     * Kind 21 expects the RetryPolicy from the Int constructor; any other kind expects target to
     * be a Dispatcher (kind 24), or the cast throws.
     */
    override fun createTransformer(status: FirmwareStatus): Transformer {
        return when (kind) {
            21 -> PolicyTransformer(target as RetryPolicy, 1)
            else -> TransformerImpl(target as Dispatcher)
        }
    }

    override fun findAll(source: PatternSource, sequence: CharSequence): Iterator<*> {
        return MatchIterator(this, source, sequence, 0)
    }

    override fun encode(data: Any?, file: File, options: EncoderOptions): Boolean {
        val stream = data as InputStream
        val pool = target as ByteArrayPool
        // A 64 KiB buffer is borrowed from the pool and handed back on every exit path below.
        val buffer = pool.get(65536, ByteArray::class.java)
        var outStream: OutputStream? = null
        try {
            outStream = FileOutputStream(file)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) break
                outStream.write(buffer, 0, read)
            }
            outStream.close()
        } catch (e: IOException) {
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
            throw e
        }
        try {
            outStream?.close()
        } catch (ignored: IOException) {
        }
        pool.put(buffer)
        return true
    }

    override fun releasePlayer() {
        // Kind 16 is an audio holder, 17 an image holder, and any other kind a video holder; each
        // resets its recycler only if one is set.
        when (kind) {
            16 -> {
                val callback = (target as PreviewAudioHolder).g
                if (callback != null) {
                    (callback as PictureRecycler).onReset()
                }
                return
            }
            17 -> {
                val callback = (target as PreviewImageHolder).g
                if (callback != null) {
                    (callback as PictureRecycler).onReset()
                }
                return
            }
            else -> {
                val callback = (target as PreviewVideoHolder).g
                if (callback != null) {
                    (callback as PictureRecycler).onReset()
                }
                return
            }
        }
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

    @Throws(IOException::class)
    fun appendEntries(builder: StringBuilder, iterator: Iterator<*>) {
        // An empty iterator appends nothing. The separator goes only between pairs, giving k1=v1 S
        // k2=v2 with separator S.
        if (iterator.hasNext()) {
            val entry = iterator.next() as Map.Entry<*, *>
            val key = entry.key
            // Only the separator comes from the target; keys and values go through the static
            // encode.
            val encoder = target as QueryEncoder
            builder.append(QueryEncoder.encode(key))
            builder.append("=")
            builder.append(QueryEncoder.encode(entry.value))
            while (iterator.hasNext()) {
                builder.append(encoder.separator)
                val entry1 = iterator.next() as Map.Entry<*, *>
                builder.append(QueryEncoder.encode(entry1.key))
                builder.append("=")
                builder.append(QueryEncoder.encode(entry1.value))
            }
        }
    }

    override fun onError(message: String, e: Exception?) {
        val impl = target as Camera2Impl
        impl.recording = false
        // The error callback runs on the main thread, not on the caller's thread.
        impl.mainHandler.post(CallbackTask(8, impl, message))
    }

    // Maps a flash mode name to its string resource id; unknown modes fall back to the "off" label.
    fun flashModeToResId(flashMode: String): Int {
        (target as Dispatcher).javaClass
        return when (flashMode) {
            "ON" -> 2131755050
            "AUTO" -> 2131755048
            else -> 2131755049
        }
    }

    fun onDeviceDisconnected(device: BluetoothDevice) {
        RenderRegistry.helper.e("Global: Remote device disconnected: " + device.name)
        val identity = DeviceIdentity(device)
        // Only these two device types change the manager state; other disconnects are just logged.
        if (DeviceRegistry.isMasterGripExtended(identity) || DeviceRegistry.isAuraLight(identity)) {
            val state = GlobalDeviceConnectionManager.ManagerState.DISCONNECTED
            val manager = target as GlobalDeviceConnectionManager
            manager.setState(state)
            // Listeners are notified after the state is already DISCONNECTED.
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
        dispatchRemoteKey("TAKE_PHOTO", device)
    }

    fun recoverPreview() {
        val manager = target as GLCameraRender
        manager.javaClass
        Log.d("GLCameraRender", "[PREVIEW_FREEZE_RECOVERY] Attempting to recover camera preview...")
        try {
            val engine = manager.cameraEngine
            if (engine != null) {
                // A preview that freezes during recording is not restarted directly; the
                // registered handler must stop recording first, and without one nothing is
                // restarted.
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
        when (kind) {
            0 -> {
                val zoom = target as MotionPhotoWriter
                // Zooming in is refused once at maxZoom, while zooming out is always applied; at
                // max, 1.2 is ignored but 0.8 still scales. postScale keeps the focus point fixed
                // on screen.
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

    fun logInfo(level: Int, message: String) {
        // With no listener registered on WsotaLib, the message is dropped without being built or
        // sent.
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(CommandMessageTask(this, message, level).message)
        }
    }

    fun logWarn(level: Int, message: String) {
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(ErrorMessageTask(this, message, level).message)
        }
    }

    fun logDebug(message: String) {
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(CommandMessageTask(this, message, 4, 0.toByte()).message)
        }
    }

    fun flushLog() {
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(ResultMessageTask(this, 1).message)
        }
    }

    fun logDetailed(message: String, first: Int, second: Int, third: Int, fourth: Int) {
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(CommandMessageTask(this, message, first, second, third, fourth).message)
        }
    }

    fun logTrace(message: String) {
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(CommandMessageTask(this, message, 0, 0.toByte()).message)
        }
    }

    fun logPair(first: Int, second: Int) {
        if (WsotaLib.listener != null) {
            (target as OtaHandler).sendMessage(ProgressMessageTask(this, first, second).message)
        }
    }
}
