/*
 * Bundles many unrelated callbacks and helpers into one class whose behaviour is chosen by an
 * integer type code and two untyped slots, target and extra, which each method casts to the object
 * it needs. The constructors decide what goes into those slots, so an instance only works with the
 * methods that expect that pairing; any other method fails on its cast. The method groups cover
 * firmware check results, a grouped linked map of pooled values, BLE MTU and characteristic
 * writes, Messenger sends, Glide decode and encode hooks, live photo recording callbacks for
 * Camera2 and CameraX, Camera2 request building, keyed lock release, a type mapping registry, and
 * view sizing. Within a group, methods share state only through the slots of one instance, such as
 * the head node and key map used by addValue, get, removeLastValue and toString.
 */
package app.bridge

import app.camera.capture.RequestState
import app.device.MediaImageUtils
import app.logging.RenderRegistry
import app.recording.ActionListener
import app.recording.ColorTemperatureMapper
import app.recording.MuxerVideoRecorder
import app.recording.VideoRecordingResult
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import app.cache.CacheKey
import dao.DatabaseCallback
import app.cache.LinkedNode
import app.lock.KeyLock
import app.lock.LruPool
import com.bumptech.glide.load.Options as EncodeOptions
import com.bumptech.glide.load.ResourceEncoder
import app.resource.AnimatedDrawableResource
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder as BitmapDrawableEncoder
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.Downsampler.DecodeCallbacks as EncoderCallback
import com.bumptech.glide.load.engine.Resource as ResourceState
import com.bumptech.glide.util.ExceptionPassthroughInputStream as ErrorHolder
import com.bumptech.glide.util.Preconditions as Preconditions2
import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener as SampleSizeDecoder
import app.registry.TypeMapping
import app.ble.BleConnection
import app.ota2.BleOtaUpdater
import com.lxj.xpopup.core.PopupInfo as PopupConfig
import app.capability.DeviceCapability
import app.ui.callbacks.FilterPreviewLambda
import firmware.FirmwareStatus
import com.melravel.reefcolor.domain.usecase.FirmwareUpdateUseCase as FirmwareState
import app.firmware.FirmwareUpdateRunnable
import com.melravel.reefcolor.AlertPop
import com.melravel.reefcolor.App
import com.melravel.reefcolor.DeviceProfile
import com.melravel.reefcolor.DismissTask
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.camera.CameraApi
import com.melravel.reefcolor.camera.ColorTemperatureConverter
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import com.melravel.reefcolor.model.entity.FirmwareInfo
import com.melravel.reefcolor.repository.db.AppDatabase_Impl
import com.melravel.reefcolor.utils.DeviceOtaManager
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.ColorSpaceTransform
import android.hardware.camera2.params.RggbChannelVector
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.collection.ArrayMap
import com.bumptech.glide.load.EncodeStrategy
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellableContinuation

/**
 * The type code is read only by the methods that branch on it (requestLargerMtu,
 * writeCharacteristic, isReady, the recording callbacks and toString); the other methods ignore it
 * and rely on target and extra holding the right objects.
 */
class ActionDispatcher(
    val type: Int,
    var target: Any?,
    var extra: Any?,
) : ActionListener, EncoderCallback, ResourceEncoder<BitmapDrawable> {

    /**
     * Leaves both slots null, so any method that casts target or extra to a non-null type throws
     * until they are assigned.
     */
    constructor(type: Int, @Suppress("UNUSED_PARAMETER") flag: Boolean) : this(type, null, null)

    /**
     * Takes the same three values in reversed order and passes them to the primary constructor as
     * type, target and extra.
     */
    constructor(extra: Any?, target: Serializable?, type: Int) : this(type, target, extra)

    /**
     * Uses type 1, the branch in which the BLE methods read the connection from target and the
     * characteristic from extra; a null connection is rejected at once instead of failing later in
     * those methods.
     */
    constructor(connection: BleConnection?, characteristic: BluetoothGattCharacteristic?) : this(1, connection, characteristic) {
        if (connection == null) {
            throw IllegalArgumentException("ble == null")
        }
    }

    /**
     * Uses type 20, with the frame layout's margin params in target and the layout in extra, which
     * is the pairing that setHeight and setWidth cast to.
     */
    constructor(frameLayout: FrameLayout) : this(20, gravityParams(frameLayout), frameLayout)

    /**
     * Uses type 5 with a default RequestState in target; the activity is ignored, and the colour
     * temperature mapper in extra is built only when setColorTemperature first reads the lazy
     * value.
     */
    constructor(@Suppress("UNUSED_PARAMETER") activity: MainActivity) : this(5, requestStateFor(), lazy { ColorTemperatureMapper(ColorTemperatureConverter.Algorithm.NONLINEAR_INTERPOLATION) })

    /**
     * Fills the slots according to the type code; each branch matches the casts of a different
     * group of methods further down.
     */
    constructor(type: Int) : this(type, null, null) {
        when (type) {
            // Lock map plus an empty lock pool, as releaseLock expects.
            12 -> {
                target = HashMap<Any?, Any?>()
                extra = LruPool(0)
            }
            23 -> {
                target = AtomicReference<Any?>()
                extra = ArrayMap<Any?, Any?>()
            }
            // Ordered key list plus per-key lists, as getListFor and findRegisteredSubtypes
            // expect.
            24 -> {
                target = ArrayList<Any?>()
                extra = HashMap<Any?, Any?>()
            }
            25 -> {
                target = LinkedList<Any?>()
                extra = Any()
            }
            else -> {
                target = LinkedNode(null)
                extra = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Type 0 with the database in target and a DatabaseCallback in extra.
     */
    constructor(database: AppDatabase_Impl) : this(0, database, DatabaseCallback(0))

    /**
     * Handles a completed firmware check: clears the pending check, notifies the listener and,
     * for a forced update with a download url, either re-queues the device (when the check has
     * to be delayed) or shows the update popup. Otherwise the device is removed from the queue
     * and marked as checked.
     */
    fun onFirmwareChecked(status: FirmwareStatus) {
        val logger = RenderRegistry.helper
        logger.debug("onCheckCompleted")
        // Expects target to hold the firmware update state and extra to hold the device address
        // string.
        val state: FirmwareState = target as FirmwareState
        state.pending = null
        val info: FirmwareInfo? = status.firmwareInfo
        val isForce = info != null && info.is_force
        val title: String? = info?.title
        val describe = info?.describe
        // An update counts as available only when the url is neither null nor empty; a missing
        // info object therefore gives false.
        val hasUpdate = !info?.url.isNullOrEmpty()
        val listener = state.listener
        val address = extra as String
        listener?.onFirmwareUpdateChecked(address, info?.version, hasUpdate)

        val shownDevices = state.shownDevices
        val queue = state.queue
        // Example: a forced info with an empty url, or any info that is not forced, drops the
        // address from the queue and records it as shown, so the popup path is skipped.
        if (!hasUpdate || !isForce) {
            logger.debug("Device ${address} does not need update, removing from queue and marking as checked")
            queue.remove(address)
            shownDevices.add(address)
            return
        }
        var device: BluetoothDevice? = null
        // A lookup failure is only logged; the device stays null and the popup below is still
        // shown with a null device.
        try {
            device = MediaImageUtils.listBondedDevices(state.context)
                .firstOrNull { it.address == address }
        } catch (e: Exception) {
            logger.error("Failed to find device: " + e.message)
        }
        // Rebuilding through a LinkedHashSet puts the address first and keeps the rest in order
        // without duplicates; for example a queue of B, A, C with address A becomes A, B, C.
        if (state.shouldDelay()) {
            logger.debug("Should delay, re-adding device to queue: $address")
            val newQueue = LinkedHashSet<String>()
            newQueue.add(address)
            newQueue.addAll(queue)
            queue.clear()
            queue.addAll(newQueue)
        } else {
            logger.debug("Showing popup for $address and marking as shown")
            // The address is marked as shown before any popup is displayed, so this still happens
            // when no activity is in the foreground.
            shownDevices.add(address)
            val currentActivity: Activity? = App.resumedActivity
            logger.debug("getCurrentActivity $currentActivity")
            if (currentActivity == null) {
                logger.info("No foreground activity, cannot show popup")
                // With no resumed activity, a FirmwareUpdateRunnable is scheduled on the state's
                // handler after popupDelayMillis instead of showing the popup now.
                state.popupShowing = false
                state.handler.postDelayed(FirmwareUpdateRunnable(state, 0), state.popupDelayMillis)
            } else {
                state.popupShowing = true
                logger.debug("Showing firmware update popup, device: ${device?.name}")
                val popup = AlertPop(
                    currentActivity,
                    FilterPreviewLambda(
                        title, describe, currentActivity, state, device, 2
                    ) as DeviceProfile.() -> Unit
                )
                popup.context
                // The popup closes on a touch outside or on back, and DismissTask receives the
                // popup callbacks.
                val popupConfig = PopupConfig()
                popupConfig.autoDismiss = true
                popupConfig.atView = null
                popupConfig.hasShadowBg = true
                popupConfig.isAnimationEnabled = true
                popupConfig.isMoveUpToKeyboard = true
                popupConfig.autoOpenSoftInput = false
                popupConfig.isDestroyOnDismiss = false
                popupConfig.isDismissOnTouchOutside = true
                popupConfig.isDismissOnBackPressed = true
                popupConfig.xPopupCallback = DismissTask(state, 2)
                popup.popupInfo = popupConfig
                popup.show()
            }
        }
    }

    /**
     * Handles an error or failure during the firmware check process for a specific device.
     *
     * This method clears any pending firmware check status and notifies any associated listener
     * that the update checking operation failed for the given device address.
     *
     * @param address The Bluetooth address of the device for which the check failed.
     * @param error The error message or description indicating why the check failed.
     */
    fun onFirmwareCheckFailed(address: String, error: String) {
        val logger = RenderRegistry.helper
        logger.debug("onCheckFailed")
        val state: FirmwareState = target as FirmwareState
        state.pending = null
        val listener = state.listener
        // Reported to the listener like a check that found no version and no update; the error
        // text is not forwarded.
        listener?.onFirmwareUpdateChecked(address, null, false)
    }

    /**
     * Adds a value to the group of the given key, creating the group right after the head if it is new.
     */
    fun addValue(key: CacheKey, value: Any?) {
        // Expects extra to map keys to their group nodes and target to be the head of the circular
        // list that links those groups.
        val groups = extra as HashMap<CacheKey, LinkedNode>
        var node: LinkedNode? = groups.get(key)
        if (node == null) {
            // A new group is linked directly after the head, between the head and its previous
            // successor.
            node = LinkedNode(key)
            node.next = node
            val head = target as LinkedNode
            node.next = head.next
            node.prev = head
            head.next = node
            node.next.prev = node
            groups.put(key, node)
        } else {
            // When a group for an equal key already exists, the passed key is released because the
            // stored key is reused.
            key.release()
        }
        if (node.values == null) {
            node.values = ArrayList<Any?>()
        }
        node.values!!.add(value)
    }

    /**
     * Walks the groups from the one after the head and removes and returns the last value of the
     * first non-empty group; empty groups met on the way are unlinked and their keys released.
     */
    fun removeLastValue(): Any? {
        // Walks forward from the node after the head until the walk returns to the head, which
        // marks one full circle.
        val head = target as LinkedNode
        var node = head.next
        while (node != head) {
            var result: Any? = null
            val values = node.values
            val valueCount = values?.size ?: 0
            if (valueCount > 0) {
                val groupValues = node.values
                result = groupValues!!.removeAt(valueCount - 1)
            }
            // A stored null value cannot be told apart from an empty group here, so such a group
            // is unlinked as well.
            if (result != null) {
                return result
            }
            // Unlinks the empty group from both neighbours and drops its key from the map, so
            // later lookups create a fresh group.
            val next = node.next
            next.prev = node.prev
            node.prev.next = next
            val groups = extra as HashMap<CacheKey, LinkedNode>
            val key = node.key
            groups.remove(key)
            key!!.release()
            // The unlinked node still points to its old successor, so the walk goes on from there.
            node = node.next
        }
        return null
    }

    /**
     * Moves the group of the given key (created if missing) to just before the head and removes
     * and returns its last value, if any.
     */
    operator fun get(key: CacheKey): Any? {
        // Unlike addValue, a lookup also repositions the group, which is why repeated gets keep
        // moving groups to the tail.
        val groups = extra as HashMap<CacheKey, LinkedNode>
        var node: LinkedNode? = groups.get(key)
        if (node == null) {
            node = LinkedNode(key)
            groups.put(key, node)
        } else {
            key.release()
        }
        val head = target as LinkedNode
        // Detaches the node from its neighbours, then links it between the head's previous node
        // and the head, which is the tail of the circle.
        node.next.prev = node.prev
        node.prev.next = node.next
        node.next = head
        node.prev = head.prev
        head.prev.next = node
        node.next.prev = node
        val values = node.values
        val valueCount = values?.size ?: 0
        // The value is removed as it is returned, so two gets for a key with one stored value give
        // that value and then null.
        if (valueCount > 0) {
            val groupValues = node.values
            return groupValues!!.removeAt(valueCount - 1)
        }
        return null
    }

    /**
     * Requests a 247-byte MTU; returns false when there is no GATT connection.
     */
    fun requestLargerMtu(): Boolean {
        // Type 1 takes the connection from target; other codes take it from the updater in extra,
        // which must have a connection or an IllegalArgumentException is thrown.
        when (type) {
            1 -> {
                val connection = target as BleConnection
                // requestMtu only starts the exchange; the returned Boolean says whether the
                // request was sent, and a missing GATT gives false.
                return connection.bluetoothGatt?.requestMtu(247) ?: false
            }
            else -> {
                val connection = (extra as BleOtaUpdater).connection
                    ?: throw IllegalArgumentException("Required value was null.")
                return connection.bluetoothGatt?.requestMtu(247) ?: false
            }
        }
    }

    /**
     * Writes a byte array to a BluetoothGattCharacteristic.
     */
    fun writeCharacteristic(bytes: ByteArray?): Boolean {
        // Type 1 writes without waiting for a response using the characteristic in extra; other
        // codes write with the default acknowledged type using the characteristic in target.
        when (type) {
            1 -> {
                val characteristic = extra as BluetoothGattCharacteristic
                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                characteristic.value = bytes
                // Throws a NullPointerException when the connection has no GATT object, unlike
                // requestLargerMtu, which returns false in that case.
                return (target as BleConnection).bluetoothGatt!!
                    .writeCharacteristic(characteristic)
            }
            else -> {
                val characteristic = target as BluetoothGattCharacteristic
                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                characteristic.value = bytes
                val connection = (extra as BleOtaUpdater).connection
                    ?: throw IllegalArgumentException("Required value was null.")
                return connection.bluetoothGatt!!.writeCharacteristic(characteristic)
            }
        }
    }

    /**
     * Returns whether the BLE connection is ready.
     */
    fun isReady(): Boolean {
        // Returns the connection's disconnected flag as it stands, read from target for type 1 and
        // from the updater otherwise.
        when (type) {
            1 -> return (target as BleConnection).disconnected
            else -> {
                val connection = (extra as BleOtaUpdater).connection
                    ?: throw IllegalArgumentException("Required value was null.")
                return connection.disconnected
            }
        }
    }

    /**
     * Sends a message to the target Messenger with the given parameters.
     */
    @Throws(RemoteException::class)
    fun sendMessage(what: Int, bundle: Bundle?, replyTo: Messenger?) {
        // Message.obtain takes a message from the platform pool; arg1 is always set to 1 whatever
        // the caller passes.
        val message = Message.obtain()
        message.what = what
        message.arg1 = 1
        message.data = bundle
        message.replyTo = replyTo
        (target as Messenger?)!!.send(message)
    }

    /**
     * Runs after Glide decodes a bitmap; extra holds the stream wrapper that records an exception
     * raised while reading.
     */
    @Throws(java.io.IOException::class)
    override fun onDecodeComplete(pool: BitmapPool, bitmap: Bitmap?) {
        val errorHolder = extra as ErrorHolder
        val error = errorHolder.exception
        if (error != null) {
            // Hands the bitmap back to the pool before throwing, so the decoded pixels are not
            // leaked when the read had failed.
            if (bitmap != null) {
                pool.put(bitmap)
            }
            throw error
        }
    }

    override fun onRecordingPaused() {
    }

    override fun onRecordingResumed() {
    }

    /**
     * Type 6 handles a Camera2 recorder and other codes a CameraX recorder; in both, extra is the
     * recorder this callback belongs to.
     */
    override fun onRecordingStopped(duration: Long, path: String) {
        when (type) {
            6 -> {
                val camera = target as Camera2Impl
                // The identity check ignores callbacks from a recorder that has since been
                // replaced on the camera.
                if (camera.livePhotoRecorder !== extra as MuxerVideoRecorder) {
                    RenderRegistry.helper.info("Ignore stale Camera2 Live Photo recording stopped callback: " + path)
                } else {
                    camera.livePhotoRecording = false
                    if (path != null) {
                        camera.outputFile = File(path)
                    }
                }
            }
            else -> {
                val file = path?.let(::File)
                MediaImageUtils.logDebugWithTag("CameraX", "Live Photo preview recording stopped: $path, duration=${duration}ms")

                val camera = target as CameraXImpl
                if (camera.livePhotoRecorder !== extra as MuxerVideoRecorder) {
                    MediaImageUtils.logWarningWithTag("CameraX", "Ignore stale Live Photo recording stopped callback: $path")
                    // A stale stop is still passed to handleLivePhotoStop for the recorder in
                    // extra, so that recorder's result is delivered even though the camera's flags
                    // stay unchanged.
                    CameraXImpl.handleLivePhotoStop(target as CameraXImpl, extra as MuxerVideoRecorder, VideoRecordingResult(file, duration, null))
                    return
                }

                camera.livePhotoPreviewRecording = false
                if (file != null) {
                    (target as CameraXImpl).recordingFile = file
                }
                CameraXImpl.handleLivePhotoStop(target as CameraXImpl, extra as MuxerVideoRecorder, VideoRecordingResult(file, duration, null))
            }
        }
    }

    /**
     * A start from a replaced recorder changes no camera state on either branch.
     */
    override fun onRecordingStarted(path: String) {
        when (type) {
            6 -> {
                val camera = target as Camera2Impl
                if (camera.livePhotoRecorder !== extra as MuxerVideoRecorder) {
                    RenderRegistry.helper.info("Ignore stale Camera2 Live Photo recording started callback: $path")
                } else {
                    camera.livePhotoRecording = true
                    camera.outputFile = File(path)
                }
            }
            else -> {
                val camera = target as CameraXImpl
                if (camera.livePhotoRecorder !== extra as MuxerVideoRecorder) {
                    MediaImageUtils.logWarningWithTag("CameraX", "Ignore stale Live Photo recording started callback: $path")
                    return
                }
                (target as CameraXImpl).recordingFile = File(path)
                (target as CameraXImpl).livePhotoPreviewRecording = true
                MediaImageUtils.logDebugWithTag("CameraX", "Live Photo preview recording started: $path")
            }
        }
    }

    /**
     * On Camera2 the error only clears the recording flag; on CameraX it also ends the recording
     * through handleLivePhotoStop with an IOException that wraps the message and cause.
     */
    override fun onError(error: String, exception: Exception?) {
        when (type) {
            6 -> {
                val camera = target as Camera2Impl
                if (camera.livePhotoRecorder !== extra as MuxerVideoRecorder) {
                    RenderRegistry.helper.info("Ignore stale Camera2 Live Photo recording error callback: $error")
                } else {
                    camera.livePhotoRecording = false
                }
            }
            else -> {
                MediaImageUtils.logErrorWithThrowable("CameraX", "Live Photo preview recording error: $error", exception)

                val camera = target as CameraXImpl
                if (camera.livePhotoRecorder !== extra as MuxerVideoRecorder) {
                    MediaImageUtils.logWarningWithTag("CameraX", "Ignore stale Live Photo recording error callback: $error")
                    CameraXImpl.handleLivePhotoStop(target as CameraXImpl, extra as MuxerVideoRecorder, VideoRecordingResult(null, 0L, IOException(error, exception)))
                    return
                }

                (target as CameraXImpl).livePhotoPreviewRecording = false
                val current = target as CameraXImpl
                // For the current recorder the stop result carries the file saved when recording
                // started and a duration of 0.
                CameraXImpl.handleLivePhotoStop(current, extra as MuxerVideoRecorder, VideoRecordingResult(current.recordingFile, 0L, IOException(error, exception)))
            }
        }
    }

    /**
     * TRANSFORMED makes Glide write the transformed resource to its disk cache.
     */
    override fun getEncodeStrategy(options: EncodeOptions): EncodeStrategy {
        return EncodeStrategy.TRANSFORMED
    }

    override fun encode(resource: ResourceState<BitmapDrawable>, file: File, options: EncodeOptions): Boolean {
        val drawable = resource.`get`()
        val bitmap = drawable.bitmap
        // Expects target to be a bitmap pool and extra a bitmap encoder; the drawable's bitmap is
        // wrapped and encoded by that encoder.
        val pool = target as BitmapPool
        val bitmapResource = BitmapResource(bitmap, pool)
        return (extra as BitmapDrawableEncoder).encode(bitmapResource, file, options)
    }

    /**
     * Applies capture settings to the CaptureRequest.Builder based on the current RequestState.
     *
     * This method configures the Camera2 CaptureRequest with various camera control parameters
     * including:
     * - Auto exposure (AE) mode, sensitivity, and exposure time
     * - Auto focus (AF) mode and focus distance
     * - Auto white balance (AWB) mode and colour correction
     * - Flash mode and torch state
     * - Zoom settings (ratio or crop region)
     * - HDR scene mode support when enabled
     * - Target FPS range
     *
     * CONTROL_MODE is OFF when both AE and AWB are off, otherwise AUTO, or USE_SCENE_MODE when
     * HDR is enabled and the camera offers the HDR scene mode.
     *
     * @param requestBuilder The CaptureRequest.Builder to apply settings to
     * @param cameraCharacteristics The CameraCharacteristics of the current camera, used to check
     *   for available scene modes (e.g., HDR support)
     */
    fun applyCaptureSettings(requestBuilder: CaptureRequest.Builder, cameraCharacteristics: CameraCharacteristics) {
        // Every key is set from the current state on each call, so a builder reused across calls
        // takes the latest values.
        val state: RequestState = target as RequestState

        // Determine CONTROL_MODE based on AE/AWB states.
        if (state.aeMode == CaptureRequest.CONTROL_AE_MODE_OFF && state.awbMode == CaptureRequest.CONTROL_AWB_MODE_OFF) {
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_OFF)
        } else {
            val enableHdr = DeviceCapability.isHdrEnabled()
            if (enableHdr) {
                val availableSceneModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES)
                val supportsHdr = availableSceneModes != null && availableSceneModes.contains(CaptureRequest.CONTROL_SCENE_MODE_HDR)
                val logger = RenderRegistry.helper
                if (supportsHdr) {
                    requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE)
                    requestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_HDR)
                    logger.setTag("Camera2RequestManager")
                    logger.debug("ENABLE_HDR is true, enabling CONTROL_SCENE_MODE_HDR")
                } else {
                    requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                    logger.setTag("Camera2RequestManager")
                    logger.info("ENABLE_HDR is true but CONTROL_SCENE_MODE_HDR is not supported")
                }
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
            }
        }

        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, state.aeMode)
        // Manual sensitivity and exposure time are applied only when AE is off and each value is
        // present.
        if (state.aeMode == CaptureRequest.CONTROL_AE_MODE_OFF) {
            val sens = state.sensitivity
            if (sens != null) requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, sens.toInt())
            val exp = state.exposureTimeNs
            if (exp != null) requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exp.toLong())
        } else {
            // AE mode follows the flash mode's position in its enum.
            val flashAeMode = when (state.flashMode.ordinal) {
                1 -> CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                2 -> CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                else -> CaptureRequest.CONTROL_AE_MODE_ON
            }
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, flashAeMode)
        }

        requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, state.exposureCompensation)
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, state.afMode)
        // A null focus distance becomes 0f in manual focus mode.
        if (state.afMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
            requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, state.focusDistance ?: 0f)
        }

        requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, state.awbMode)
        // Colour correction mode and gains are applied only with AWB off, and the gains and
        // transform only when gains exist, as setColorTemperature leaves them.
        if (state.awbMode == CaptureRequest.CONTROL_AWB_MODE_OFF) {
            requestBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE, state.colorCorrectionMode)
            val gains = state.colorCorrectionGains
            if (gains != null) {
                requestBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS, gains)
                // Identity 3x3 transform, given as numerator/denominator pairs.
                val colorSpaceTransform = ColorSpaceTransform(intArrayOf(1, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1))
                requestBuilder.set(CaptureRequest.COLOR_CORRECTION_TRANSFORM, colorSpaceTransform)
            }
        }

        requestBuilder.set(CaptureRequest.FLASH_MODE, if (state.isTorchOn) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF)
        val zoomRatio = state.zoomRatio
        // A zoom ratio takes precedence; the crop region is used only when no ratio is set.
        if (zoomRatio != null) {
            requestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoomRatio)
        } else {
            val zoomRect = state.zoomRect
            if (zoomRect != null) requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect)
        }

        val fpsRange = state.targetFpsRange
        if (fpsRange != null) requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange)
    }

    /**
     * Expects target to be Glide's recyclable buffered stream and fixes its mark limit once the
     * image bounds have been read.
     */
    override fun onObtainBounds() {
        val stream = target as com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
        stream.fixMarkLimit()
    }

    fun setColorTemperature(colorTemperatureK: Int) {
        val state: RequestState = target as RequestState
        // Switches AWB off so that applyCaptureSettings uses the stored gains when it next builds
        // a request; nothing is sent to the camera here.
        state.awbMode = CaptureRequest.CONTROL_AWB_MODE_OFF
        // The first call creates the mapper through the lazy value in extra; later calls reuse it.
        val rggb: RggbChannelVector = (extra as Lazy<ColorTemperatureMapper>).value.kelvinToRggb(colorTemperatureK)
        state.colorCorrectionGains = rggb
        state.colorCorrectionMode = CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX
        val logger = RenderRegistry.helper
        logger.setTag("Camera2RequestManager")
        logger.debug("setColorTemperature: " + colorTemperatureK + " K, gains=" + rggb)
    }

    fun failWithMessage(message: String) {
        // Drops the address from the set of addresses being queried, holding that set's lock so
        // other threads see a consistent set.
        synchronized(DeviceOtaManager.queryingAddresses) {
            DeviceOtaManager.queryingAddresses.remove(extra as String)
        }
        val continuation = target as CancellableContinuation<*>
        // Resuming a continuation that was already resumed or cancelled is skipped through this
        // check.
        if (continuation.isActive) {
            continuation.resumeWith(Result.failure(Exception(message)))
        }
    }

    /**
     * Releases the lock held for the given key. When no thread is interested any more, the lock is
     * removed and handed back to the pool, which keeps at most 10 locks.
     *
     * @param safeKey The key the lock was taken for.
     */
    fun releaseLock(safeKey: String?) {
        // Only the map update runs under this object's lock; the unlock happens after the lock has
        // been released.
        val lock: KeyLock = synchronized(this) {
            val locks = target as HashMap<String?, KeyLock?>
            val found = locks.get(safeKey)
            Preconditions2.checkNotNull(found, "Argument must not be null")
            val held = found as KeyLock
            val interestedThreads: Int = held.interestedThreads
            // A count below 1 means more releases than acquisitions for this key, which is
            // rejected.
            if (interestedThreads < 1) {
                throw IllegalStateException(
                    "Cannot release a lock that is not held, safeKey: "
                            + safeKey
                            + ", interestedThreads: "
                            + held.interestedThreads
                )
            }
            held.interestedThreads = interestedThreads - 1
            // Example: a count of 2 drops to 1 and the lock stays mapped; a count of 1 drops to 0,
            // and the lock leaves the map and returns to the pool if the pool holds fewer than 10.
            if (held.interestedThreads == 0) {
                val removed = locks.remove(safeKey)
                // The removed entry must be the same lock object that was just decremented,
                // otherwise the map changed underneath.
                if (removed != held) {
                    throw IllegalStateException(
                        "Removed the wrong lock, expected to remove: "
                                + held
                                + ", but actually removed: "
                                + removed
                                + ", safeKey: "
                                + safeKey
                    )
                }
                val pool = extra as LruPool
                synchronized(pool.queue) {
                    if (pool.queue.size < 10) {
                        pool.queue.offer(removed)
                    }
                }
            }
            held
        }
        // Unlocks the lock even when it has just been pooled, so the thread that held it lets it
        // go.
        lock.lock.unlock()
    }

    @Synchronized
    fun getListFor(s: String): MutableList<TypeMapping> {
        val orderedKeys = target as ArrayList<String>
        if (!orderedKeys.contains(s)) {
            orderedKeys.add(s)
        }
        val map = extra as HashMap<String, MutableList<TypeMapping>>
        var list = map[s]
        if (list == null) {
            list = ArrayList()
            map[s] = list
        }
        // Callers add to the returned list directly; it is the same object that stays in the map.
        return list
    }

    @Synchronized
    fun findRegisteredSubtypes(modelClass: Class<*>, resourceClass: Class<*>): java.util.ArrayList<Class<*>?> {
        val subTypeList = java.util.ArrayList<Class<*>?>()
        val orderedKeys = target as java.util.ArrayList<String>

        for (key in orderedKeys) {
            val mappingsByKey = extra as HashMap<String, MutableList<TypeMapping>>
            // Keys without a list are skipped.
            val mappings: List<TypeMapping> = mappingsByKey[key] ?: continue

            for (mapping in mappings) {
                // Example: a mapping with base Object and subtype Bitmap matches any model when
                // resourceClass is Bitmap, but not when resourceClass is Drawable.
                if (mapping.baseType!!.isAssignableFrom(modelClass) && resourceClass.isAssignableFrom(mapping.subType) && !subTypeList.contains(
                        mapping.subType
                    )
                ) {
                    subTypeList.add(mapping.subType!!)
                }
            }
        }

        return subTypeList
    }

    override fun toString(): String {
        // Type 7 lists the groups from the tail back to the head, e.g. "GroupedLinkedMap( {k1:2},
        // {k2:0} )"; type 14 formats the two strings in the slots; other codes use the default
        // form.
        if (type == 7) {
            val builder = StringBuilder("GroupedLinkedMap( ")
            val head = target as LinkedNode
            var node = head.prev
            var hadAtLeastOneItem = false
            while (node != head) {
                hadAtLeastOneItem = true
                builder.append('{')
                builder.append(node.key)
                builder.append(':')
                val values = node.values
                val valueCount = values?.size ?: 0
                builder.append(valueCount)
                builder.append("}, ")
                node = node.prev
            }
            // Removes the trailing ", " left by the last group; with no groups the output is
            // "GroupedLinkedMap(  )".
            if (hadAtLeastOneItem) {
                builder.delete(builder.length - 2, builder.length)
            }
            builder.append(" )")
            return builder.toString()
        } else if (type != 14) {
            return super.toString()
        } else {
            val name = target as String
            val version = extra as String
            return "RomInfo{name=$name, version=$version}"
        }
    }

    /**
     * Rounds to the nearest pixel, for example 12.5f to 13, then sets the params again so the
     * layout updates the view.
     */
    fun setHeight(height: Float) {
        val rounded = Math.round(height)
        val params = target as ViewGroup.MarginLayoutParams
        params.height = rounded
        (extra as FrameLayout).setLayoutParams(params)
    }

    /**
     * Same as setHeight but for the width; it changes the shared params object, so both sizes
     * persist across calls.
     */
    fun setWidth(width: Float) {
        val rounded = Math.round(width)
        val params = target as ViewGroup.MarginLayoutParams
        params.width = rounded
        (extra as FrameLayout).setLayoutParams(params)
    }

    companion object {
        /**
         * Throws ClassCastException when the layout's params are not margin params; gravity is set
         * to START only for LinearLayout params.
         */
        private fun gravityParams(frameLayout: FrameLayout): ViewGroup.MarginLayoutParams {
            val params =
                frameLayout.layoutParams as ViewGroup.MarginLayoutParams
            if (params is LinearLayout.LayoutParams) {
                params.gravity = Gravity.START
            }
            return params
        }

        // Default capture state: auto exposure, continuous-picture focus, auto white balance, flash off.
        private fun requestStateFor(): RequestState {
            val mode = CameraApi.FlashMode.OFF
            val state: RequestState = RequestState(
                aeMode = CaptureRequest.CONTROL_AE_MODE_ON,
                exposureTimeNs = null,
                sensitivity = null,
                exposureCompensation = 0,
                afMode = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                focusDistance = null,
                awbMode = CaptureRequest.CONTROL_AWB_MODE_AUTO,
                colorCorrectionGains = null,
                colorCorrectionMode = CaptureRequest.COLOR_CORRECTION_MODE_FAST,
                flashMode = mode,
                isTorchOn = false,
                zoomRect = null,
                zoomRatio = null,
                isVideoMode = false,
                targetFpsRange = null,
            )
            return state
        }

        /**
         * Decodes an animated drawable resource with the given source and size.
         */
        @JvmStatic
        @RequiresApi(28)
        @Throws(IOException::class)
        fun decodeAnimatedDrawable(source: ImageDecoder.Source, width: Int, height: Int, options: EncodeOptions): AnimatedDrawableResource {
            // The header listener receives the requested width and height and the Glide options;
            // any result other than an animated drawable is turned into an IOException.
            val drawable: Drawable = ImageDecoder.decodeDrawable(source, SampleSizeDecoder(width, height, options))
            if (drawable is AnimatedImageDrawable) {
                return AnimatedDrawableResource(drawable, 2)
            }
            throw IOException(
                "Received unexpected drawable type for animated image, failing: $drawable"
            )
        }
    }
}
