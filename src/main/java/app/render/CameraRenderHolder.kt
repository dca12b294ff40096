/*
 * Dispatches each interface callback and helper by the kind chosen at construction, and keeps
 * every piece of state in the three untyped slots frameCount, buffer and frameTimes. Each
 * constructor fills those slots in its own layout, and each method casts them back to the types
 * its kind expects. Calling a method that belongs to a different kind therefore fails with a cast
 * exception instead of doing anything useful. Permission results flow from the requester into
 * onGranted or onDenied, which dismiss or replace the tips popup and then report a Boolean to the
 * stored callback. Stage timing shares one finished-stage list across threads, while each thread
 * keeps its own running stage.
 */
package app.render

import app.bridge.ActionDispatcher
import app.camera2.CameraConfig
import app.camera2.CameraController2
import app.device.ActivityPermissionAction
import app.device.FragmentSettingsAction
import app.device.PermissionAlertAction
import app.device.PermissionRequester
import app.device.Stage
import app.logging.RenderRegistry as Logs
import app.media.MediaHelper
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.melravel.reefcolor.AlertPop
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.camera.domain.usecase.SaveImageWithMetadataUseCase
import com.melravel.reefcolor.ui.PermissionTipsPop
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation
import com.bumptech.glide.load.ImageHeaderParser as HeaderParser
import com.bumptech.glide.load.Options
import loader.LoadError
import loader.LoadListener
import com.airbnb.lottie.model.content.Mask
import permission.PermissionCallback
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool as ByteArrayPool
import com.lxj.xpopup.core.PopupInfo as PopupConfig
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.request.ResourceCallback
import com.bumptech.glide.load.resource.transcode.BitmapBytesTranscoder
import com.bumptech.glide.load.resource.transcode.GifDrawableBytesTranscoder as GifBytesTranscoder
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder as Transcoder
import com.bumptech.glide.util.ByteBufferUtil as ByteBuffers
import java.io.InputStream as MarkedInputStream
import com.bumptech.glide.util.Preconditions
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds several unrelated behaviours, selected by [kind]: permission result handling,
 * watermark load logging, drawable transcoding, image decoding, stage timing and a
 * field-listing toString.
 */
class CameraRenderHolder(
    @JvmField var frameCount: Any?,
    @JvmField var buffer: Any?,
    @JvmField val kind: Int,
    @JvmField var frameTimes: Any?
) : PermissionCallback, LoadListener, Transcoder<Drawable, ByteArray> {

    /**
     * Permission-callback layout used by kinds 4 and 5 and the default branch: the owner goes into
     * frameCount, the tips popup into buffer and the result callback into frameTimes, which is
     * where onGranted and onDenied look for them.
     */
    constructor(
        requester: PermissionRequester,
        owner: Any?,
        pop: PermissionTipsPop,
        callback: (Boolean) -> Unit,
        kind: Int
    ) : this(owner, pop, kind, callback)

    /**
     * Kind 11 leaves all three slots null. Any other kind becomes a stage timer: a thread-safe
     * list of finished stages, a per-thread running stage, and a formatter that prints start times
     * as hours:minutes:seconds.milliseconds.
     */
    constructor(kind: Int) : this(null, null, kind, null) {
        when (kind) {
            11 -> {}
            else -> {
                frameCount = CopyOnWriteArrayList<Stage>()
                buffer = ThreadLocal<Stage>()
                frameTimes = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
            }
        }
    }

    /**
     * Kind 14 keeps the config in frameCount, the controller in buffer, and a
     * SaveImageWithMetadataUseCase built from the same activity and config in frameTimes.
     */
    constructor(activity: MainActivity, config: CameraConfig, controller: CameraController2) :
        this(config, controller, 14, SaveImageWithMetadataUseCase(activity, config))

    /**
     * Kind 1 builds two lists that stay index-aligned with masks: frameCount[i] animates the path
     * of masks[i] and buffer[i] animates its opacity. Both lists are presized to masks.size.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(masks: List<Mask>) : this(ArrayList<Any?>(masks.size), ArrayList<Any?>(masks.size), 1, masks) {
        for (i in masks.indices) {
            (frameCount as ArrayList<Any?>).add(ShapeKeyframeAnimation(masks[i].maskPath.keyframes))
            (buffer as ArrayList<Any?>).add(masks[i].opacity.createAnimation())
        }
    }

    /**
     * Kind 3 keeps the context, the default Bluetooth adapter, and a Handler on the main looper.
     * The adapter is null on devices without Bluetooth.
     */
    constructor(context: Context) : this(null, null, 3, null) {
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        frameCount = context
        buffer = BluetoothAdapter.getDefaultAdapter()
        frameTimes = Handler(Looper.getMainLooper())
    }

    /** Starts a "Name{...}" description whose value list begins after the head node. */
    constructor(type: String) : this(type, null, 0, null) {
        // The head node carries no value, so toString starts from head.extra. buffer and
        // frameTimes both begin by pointing at this same head.
        val head = ActionDispatcher(2, false)
        buffer = head
        frameTimes = head
    }

    /**
     * Kind 16: the pool and the parsers are null-checked before use, so a null argument fails here
     * with the given message. The pool backs the InputStreamRewinder that decodeBitmap and
     * getImageType rewind before every read.
     */
    constructor(stream: MarkedInputStream, parsers: ArrayList<HeaderParser>, arrayPool: ByteArrayPool) :
        this(null, null, 16, null) {
        Preconditions.checkNotNull(arrayPool, "Argument must not be null")
        buffer = arrayPool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        frameTimes = parsers
        frameCount = com.bumptech.glide.load.data.InputStreamRewinder(stream, arrayPool)
    }

    /**
     * The kind 17 layout differs from kind 16: the pool goes in frameCount, the parsers in buffer
     * and the descriptor rewinder in frameTimes. getImageType's default branch reads them in
     * exactly this order.
     */
    constructor(descriptor: ParcelFileDescriptor, parsers: ArrayList<HeaderParser>, arrayPool: ByteArrayPool) :
        this(null, null, 17, null) {
        Preconditions.checkNotNull(arrayPool, "Argument must not be null")
        frameCount = arrayPool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        buffer = parsers
        frameTimes = com.bumptech.glide.load.data.ParcelFileDescriptorRewinder(descriptor)
    }

    /**
     * Kind 8 keeps the helper in frameCount, the task list in buffer and the completion Runnable
     * in frameTimes. The activity is not kept.
     */
    constructor(helper: MediaHelper, activity: Activity, tasks: List<*>, onComplete: Runnable) :
        this(helper, tasks, 8, onComplete)

    /**
     * Kind 12 keeps the callback in frameCount, the request in buffer and the engine in
     * frameTimes.
     */
    constructor(
        engine: com.bumptech.glide.load.engine.Engine,
        request: com.bumptech.glide.request.Request,
        callback: ResourceCallback
    ) : this(callback, request, 12, engine)

    private fun noOp() {}

    private fun idle() {}

    /**
     * The three watermark callbacks each read a different slot: onStart reads frameCount, onFailed
     * reads buffer and onLoaded reads frameTimes. A listener built for this must hold the
     * watermark label as a String in all three. The tag is set before every message.
     */
    override fun onLoaded() {
        val logger = Logs.logger
        logger.tag("GLCameraRender")
        logger.debug("Loaded video watermark: " + (frameTimes as String))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onDenied(permissions: ArrayList<String>, doNotAskAgain: Boolean) {
        // Kind 4 builds the settings action from a MainActivity, kind 5 from a Fragment, and any
        // other kind from a plain Activity.
        when (kind) {
            4 -> {
                Logs.logger.debug("\u76f8\u518c\u6743\u9650\u88ab\u62d2\u7edd doNotAskAgain = $doNotAskAgain")
                val pop = buffer as PermissionTipsPop
                // When the user chose not to be asked again, an alert offering the permission
                // action replaces the tips popup. Otherwise the tips popup is simply dismissed.
                if (doNotAskAgain) {
                    val activity = frameCount as MainActivity
                    val action = PermissionAlertAction(activity, permissions, pop, 0)
                    val alert = AlertPop(activity, action::invoke)
                    alert.context
                    // The alert can be dismissed by back press or outside touch, has a shadow and
                    // animation, allows drag, and has no blur or navigation bar. The config must
                    // be assigned before show() so that it takes effect.
                    val config = PopupConfig()
                    config.isDismissOnBackPressed = true
                    config.isDismissOnTouchOutside = true
                    config.autoDismiss = true
                    config.atView = null
                    config.hasShadowBg = true
                    config.isAnimationEnabled = true
                    config.enableDrag = true
                    config.hasBlurBg = false
                    config.hasNavigationBar = false
                    alert.popupInfo = config
                    alert.show()
                } else {
                    pop.dismiss()
                }
                (frameTimes as (Boolean) -> Unit).invoke(false)
            }
            5 -> {
                Logs.logger.debug("\u84dd\u7259\u6743\u9650\u88ab\u62d2\u7edd doNotAskAgain = $doNotAskAgain")
                val pop = buffer as PermissionTipsPop
                if (doNotAskAgain) {
                    val fragment = frameCount as Fragment
                    val context = fragment.requireContext()
                    val action = FragmentSettingsAction(fragment, permissions, pop, 0)
                    val alert = AlertPop(context, action::invoke)
                    alert.context
                    val config = PopupConfig()
                    config.isDismissOnBackPressed = true
                    config.isDismissOnTouchOutside = true
                    config.autoDismiss = true
                    config.atView = null
                    config.hasShadowBg = true
                    config.isAnimationEnabled = true
                    config.enableDrag = true
                    config.hasBlurBg = false
                    config.hasNavigationBar = false
                    alert.popupInfo = config
                    alert.show()
                } else if (pop.isShow()) {
                    pop.dismiss()
                }
                (frameTimes as (Boolean) -> Unit).invoke(false)
            }
            else -> {
                Logs.logger.debug("\u4f4d\u7f6e\u6743\u9650\u88ab\u62d2\u7edd doNotAskAgain = $doNotAskAgain")
                val pop = buffer as PermissionTipsPop
                if (doNotAskAgain) {
                    val activity = frameCount as Activity
                    val action = ActivityPermissionAction(activity, permissions, pop, 0)
                    val alert = AlertPop(activity, action::invoke)
                    alert.context
                    val config = PopupConfig()
                    config.isDismissOnBackPressed = true
                    config.isDismissOnTouchOutside = true
                    config.autoDismiss = true
                    config.atView = null
                    config.hasShadowBg = true
                    config.isAnimationEnabled = true
                    config.enableDrag = true
                    config.hasBlurBg = false
                    config.hasNavigationBar = false
                    alert.popupInfo = config
                    alert.show()
                } else {
                    pop.dismiss()
                }
                (frameTimes as (Boolean) -> Unit).invoke(false)
            }
        }
    }

    /**
     * The failure cause is passed to the logger along with the watermark label taken from buffer.
     */
    override fun onFailed(error: LoadError) {
        val logger = Logs.logger
        logger.tag("GLCameraRender")
        logger.error(error.cause, "Failed to load video watermark: " + (buffer as String))
    }

    @Suppress("UNCHECKED_CAST")
    override fun transcode(resource: Resource<Drawable>, options: Options): Resource<ByteArray>? {
        val drawable = resource.get()
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            // BitmapResource.obtain returns null for a null bitmap, which makes the non-null
            // assertion throw.
            val bitmapResource = BitmapResource.obtain(bitmap, frameCount as BitmapPool)!!
            return (buffer as BitmapBytesTranscoder).transcode(bitmapResource, options)
        }
        if (drawable is GifDrawable) {
            // The cast holds because the drawable inside this resource was just checked to be a
            // GifDrawable.
            return (frameTimes as GifBytesTranscoder).transcode(resource as Resource<GifDrawable>, options)
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun onGranted(permissions: ArrayList<String>, allGranted: Boolean) {
        // All three kinds behave the same here: hide the tips popup, then pass allGranted through.
        // A partial grant therefore reports false.
        when (kind) {
            4 -> {
                (buffer as PermissionTipsPop).dismiss()
                (frameTimes as (Boolean) -> Unit).invoke(allGranted)
            }
            5 -> {
                (buffer as PermissionTipsPop).dismiss()
                (frameTimes as (Boolean) -> Unit).invoke(allGranted)
            }
            else -> {
                (buffer as PermissionTipsPop).dismiss()
                (frameTimes as (Boolean) -> Unit).invoke(allGranted)
            }
        }
    }

    // ============ BitmapFactory helpers (kind=15/16/17) ============

    fun decodeBitmap(options: BitmapFactory.Options?): Bitmap? {
        // Each source is rewound before decoding, so repeated decodes and a preceding getImageType
        // call all read from the start. A kind other than 15 or 16 is treated as the
        // file-descriptor layout. Null options use the decoder defaults. The result is null if the
        // data cannot be decoded.
        return when (kind) {
            15 -> {
                // Kind 15 expects a ByteBuffer in frameCount. Rewinding resets the position to 0
                // before it is wrapped as a stream.
                val bytes = ByteBuffers.rewind(frameCount as ByteBuffer)
                BitmapFactory.decodeStream(ByteBuffers.toStream(bytes), null, options)
            }
            16 -> {
                val stream = (frameCount as com.bumptech.glide.load.data.InputStreamRewinder).rewindAndGet()
                stream.reset()
                BitmapFactory.decodeStream(stream, null, options)
            }
            else -> {
                val parcel = (frameTimes as com.bumptech.glide.load.data.ParcelFileDescriptorRewinder).rewindAndGet()
                BitmapFactory.decodeFileDescriptor(parcel.fileDescriptor, null, options)
            }
        }
    }

    // ============ Stage timing ============

    /** Closes the running stage of this thread, if any, and records it. */
    @Suppress("UNCHECKED_CAST")
    fun endStage() {
        // Removing the running stage after recording it ensures that a later endStage or
        // logStageTimings on this thread does not record it twice.
        val stage = (buffer as ThreadLocal<Stage?>).get()
        if (stage != null) {
            stage.endTime = System.currentTimeMillis()
            (frameCount as CopyOnWriteArrayList<Stage>).add(stage)
            (buffer as ThreadLocal<Stage?>).remove()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    fun getImageType(): ImageHeaderParser.ImageType {
        // Kind 15 reads parsers from buffer, while kind 16 reads them from frameTimes and the pool
        // from buffer.
        return when (kind) {
            15 -> {
                val bytes = ByteBuffers.rewind(frameCount as ByteBuffer)
                com.bumptech.glide.load.ImageHeaderParserUtils.getType(buffer as ArrayList<HeaderParser>, bytes)
            }
            16 -> {
                val stream = (frameCount as com.bumptech.glide.load.data.InputStreamRewinder).rewindAndGet()
                stream.reset()
                com.bumptech.glide.load.ImageHeaderParserUtils.getType(frameTimes as ArrayList<HeaderParser>, stream, buffer as ByteArrayPool)
            }
            else -> {
                val dataFetcher = frameTimes as com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
                val byteArrayPool = frameCount as ByteArrayPool
                val parsers = buffer as ArrayList<HeaderParser>
                var type: ImageHeaderParser.ImageType
                // Parsers are tried in list order and the first result other than UNKNOWN wins. An
                // empty list returns UNKNOWN. An IOException from a parser propagates after the
                // cleanup below has run.
                for (parser in parsers) {
                    type = try {
                        // Each parser gets a fresh pooled buffered stream over the rewound
                        // descriptor. release() returns the stream's buffer to the pool.
                        val stream = com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(FileInputStream(dataFetcher.rewindAndGet().fileDescriptor), byteArrayPool)
                        try {
                            parser.getType(stream)
                        } finally {
                            stream.release()
                        }
                    } finally {
                        // The descriptor is rewound again even when parsing throws, so the next
                        // parser and any later decode both start at offset 0.
                        dataFetcher.rewindAndGet()
                    }
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) return type
                }
                ImageHeaderParser.ImageType.UNKNOWN
            }
        }
    }

    /** Logs every recorded stage under [tag], then the time since the first stage started. */
    @Suppress("UNCHECKED_CAST")
    fun logStageTimings(tag: String) {
        // The running stage is closed first so that it appears in this report.
        if ((buffer as ThreadLocal<Stage?>).get() != null) {
            endStage()
        }
        val logger = Logs.logger
        logger.tag(tag)
        logger.debug("=== Stage Timing ===")
        var firstStart = 0L
        // The logged stages are removed after logging, so the next printStages call reports only newer
        // stages.
        val logged = ArrayList(frameCount as CopyOnWriteArrayList<Stage>)
        for (stage in logged) {
            // The total is measured from the start of the first stage in recording order, which is
            // the order stages finished, not the order they began.
            if (firstStart == 0L) {
                firstStart = stage.startTime
            }
            // For example, a stage started at 1000 ms and ended at 1250 ms logs duration=250ms.
            val duration = stage.endTime - stage.startTime
            val start = (frameTimes as SimpleDateFormat).format(Date(stage.startTime))
            val stageLogger = Logs.logger
            stageLogger.tag(tag)
            stageLogger.debug(stage.name + ": start=" + start + ", duration=" + duration + "ms")
        }
        (frameCount as CopyOnWriteArrayList<Stage>).removeAll(logged)
        val totalLogger = Logs.logger
        totalLogger.tag(tag)
        totalLogger.debug("===================total cost ==== " + (System.currentTimeMillis() - firstStart))
    }

    /** Closes the running stage of this thread, if any, and starts a new one named [name]. */
    @Suppress("UNCHECKED_CAST")
    fun beginStage(name: String) {
        // The stage list is shared across threads, but each thread keeps its own running stage.
        // Calling beginStage("a"), then beginStage("b"), then endStage() records a, then b.
        val current = (buffer as ThreadLocal<Stage?>).get()
        if (current != null) {
            current.endTime = System.currentTimeMillis()
            (frameCount as CopyOnWriteArrayList<Stage>).add(current)
        }
        (buffer as ThreadLocal<Stage?>).set(Stage(name, System.currentTimeMillis()))
    }

    override fun onStart() {
        val logger = Logs.logger
        logger.tag("GLCameraRender")
        logger.debug("Loading video watermark: " + (frameCount as String))
    }

    // ============ toString (kind=0) ============

    override fun toString(): String {
        // Only kind 0 builds the description. Every other kind falls back to Any.toString.
        return if (kind != 0) super.toString() else {
            val text = StringBuilder(32)
            text.append(frameCount as String).append('{')
            var stats: ActionDispatcher?
            var messageType: Any?
            var separator = ""
            // The nodes form a singly linked chain through extra. Each node's target is appended
            // with ", " between entries, and a null target prints as "null".
            stats = (buffer as ActionDispatcher).extra as ActionDispatcher?
            while (stats != null) {
                messageType = stats.target
                text.append(separator)
                if (messageType == null || !messageType.javaClass.isArray) {
                    text.append(messageType)
                } else {
                    // Wrapping the array in a one-element array lets deepToString handle any
                    // element type. The outer brackets are then cut off, so a target of
                    // intArrayOf(1, 2) prints as [1, 2], and a name "Box" with one such value
                    // gives Box{[1, 2]}.
                    val subString = Arrays.deepToString(arrayOf<Any?>(messageType))
                    text.append(subString, 1, subString.length - 1)
                }
                stats = stats.extra as ActionDispatcher?
                separator = ", "
            }
            text.append('}').toString()
        }
    }
}
