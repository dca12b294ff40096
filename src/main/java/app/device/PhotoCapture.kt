/*
 * Each constructor sets kind and fills the untyped slots first to fourth. Every instance method
 * casts those slots to what its kind stored, so a method works only on an instance of the matching
 * kind. Permission results dismiss the tips popup and forward to the caller's callback. The
 * capture path reads camera settings and an optional last-known location, builds an
 * ImageCaptureCallback and triggers takePicture either at once or after a countdown.
 * Active-resource tracking keeps references by cache key under this instance's lock, and the EGL
 * role sets up a display and context that release tears down.
 */
package app.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import permission.PermissionCallback
import app.camera2.CameraConfig
import app.camera2.CameraController2
import app.camera2.CameraSettings
import popup.drag.CleanupRunnable
import app.logging.RenderRegistry
import app.ui.callbacks.FilterRegistry
import com.hjq.permissions.XXPermissions
import com.melravel.reefcolor.AlertPop
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.camera.domain.usecase.ImageCaptureCallback
import com.melravel.reefcolor.camera.domain.usecase.SaveImageWithMetadataUseCase
import com.melravel.reefcolor.ui.PermissionTipsPop
import coil3.ComponentRegistry
import coil3.Extras.Builder as ExtrasBuilder
import coil3.ImageLoader
import coil3.request.ImageRequest.Defaults as RequestDefaults
import com.lxj.xpopup.core.PopupInfo as PopupOptions
import com.bumptech.glide.load.Key as CacheKey
import util.Resource
import kotlin.Function2 as SuspendAction
import kotlin.Function1 as ValueCallback
import util.WeakResourceRef
import java.io.File
import java.lang.ref.ReferenceQueue
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import app.device.MmkvHolder as Storage

/**
 * 按 [kind] 区分用途：0、1 为相机/麦克风权限回调，3 为活动资源跟踪，4 为拍照，5 为 EGL 环境，6 为图片加载器构建。
 */
class PhotoCapture : PermissionCallback {

    /**
     * 0 takes the camera path in onGranted and onDenied; any other value takes the microphone path
     * there.
     */
    @JvmField
    val kind: Int

    /**
     * Kind 0/1: the activity; 3: key-to-reference map; 4: camera controller; 5: the EGL context;
     * 6: request defaults.
     */
    @JvmField
    var second: Any? = null

    /**
     * Kind 0/1: tips popup; 3: reference queue; 4: CameraConfig; 5: EGL display; 6: component
     * registry, null after construction.
     */
    @JvmField
    var third: Any? = null

    /**
     * Kind 0/1: the requester; 3: single-thread executor; 4: MainActivity; 5: chosen EGLConfig; 6:
     * application context.
     */
    @JvmField
    var first: Any? = null

    /**
     * Kind 0/1: caller callback; 4: save use case; 5: EGL_NO_CONTEXT, compared in release; 6:
     * extras builder.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Generic form used by PermissionRequester for kinds 0 and 1; the arguments go straight into
     * the slots.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    constructor(context: MainActivity, cameraManager: CameraController2, cameraSettings: CameraConfig) {
        kind = 4
        first = context
        second = cameraManager
        third = cameraSettings
        // The use case receives the same CameraConfig object that third holds.
        fourth = SaveImageWithMetadataUseCase(context, cameraSettings)
    }

    constructor() {
        kind = 3
        // A single thread named for active resources runs the cleanup task for this instance.
        val executor = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "glide-active-resources") }
        second = HashMap<CacheKey, WeakResourceRef>()
        third = ReferenceQueue<Resource>()
        // The map and queue are assigned before the cleanup task is submitted, so the task sees
        // both populated.
        first = executor
        (first as Executor).execute(CleanupRunnable(this, 5))
    }

    constructor(sharedContext: EGLContext?, recordable: Boolean) {
        kind = 5
        var config: EGLConfig? = null
        first = null
        second = EGL14.EGL_NO_CONTEXT
        third = EGL14.EGL_NO_DISPLAY
        fourth = EGL14.EGL_NO_CONTEXT
        Log.v("EGLBase", "EGLBase:")
        Log.v("EGLBase", "init:")
        if (third !== EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("EGL already set up")
        }
        // Steps: get the default display, initialize it, choose a config, create the context, then
        // unbind with makeDefault; any failure throws RuntimeException.
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        third = display
        if (display === EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("eglGetDisplay failed")
        }
        val version = IntArray(2)
        // The EGL major and minor versions land in version[0] and version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            third = null
            throw RuntimeException("eglInitialize failed")
        }
        val shareContext = sharedContext ?: EGL14.EGL_NO_CONTEXT
        // second was set to EGL_NO_CONTEXT above, so this branch runs on every construction.
        if (second === EGL14.EGL_NO_CONTEXT) {
            // RGBA8888、OpenGL ES 2，可选录制标志，其余位置以 EGL_NONE 结尾
            val attribs = IntArray(17)
            attribs[0] = EGL14.EGL_RENDERABLE_TYPE
            attribs[1] = EGL14.EGL_OPENGL_ES2_BIT
            attribs[2] = EGL14.EGL_RED_SIZE
            attribs[3] = 8
            attribs[4] = EGL14.EGL_GREEN_SIZE
            attribs[5] = 8
            attribs[6] = EGL14.EGL_BLUE_SIZE
            attribs[7] = 8
            attribs[8] = EGL14.EGL_ALPHA_SIZE
            attribs[9] = 8
            var end = 10
            attribs[10] = EGL14.EGL_NONE
            attribs[11] = EGL14.EGL_NONE
            attribs[12] = EGL14.EGL_NONE
            attribs[13] = EGL14.EGL_NONE
            attribs[14] = EGL14.EGL_NONE
            attribs[15] = EGL14.EGL_NONE
            attribs[16] = EGL14.EGL_NONE
            // Example: with recordable false, end stays 10 and the list stops after four pairs;
            // with true, the recordable pair fills 10-11 and the terminator moves to 12. The loop
            // then refills indices 16 down to end with EGL_NONE.
            if (recordable) {
                attribs[10] = EGLExt.EGL_RECORDABLE_ANDROID
                attribs[11] = 1
                end = 12
            }
            for (index in 16 downTo end) {
                attribs[index] = EGL14.EGL_NONE
            }
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            // At most one config is requested; a failed call or zero matches leaves config null,
            // and the throw below fires.
            if (!EGL14.eglChooseConfig(third as EGLDisplay, attribs, 0, configs, 0, 1, numConfigs, 0)) {
                Log.w("EGLBase", "unable to find RGBA8888 /  EGLConfig")
            } else {
                config = configs[0]
            }
            first = config
            if (config == null) {
                throw RuntimeException("chooseConfig failed")
            }
            val contextAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
            val context = EGL14.eglCreateContext(third as EGLDisplay, config, shareContext, contextAttribs, 0)
            // Throws on any pending EGL error, so a failed create stops the constructor here.
            checkEglError("eglCreateContext")
            second = context
        }
        val values = IntArray(1)
        EGL14.eglQueryContext(third as EGLDisplay, second as EGLContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0)
        Log.v("EGLBase", "EGLContext created, client version " + values[0])
        // Leaves no context current on the calling thread after setup.
        makeDefault()
    }

    constructor(context: Context) {
        kind = 6
        // The application context is stored, so a built loader does not hold on to an activity.
        first = context.applicationContext
        second = RequestDefaults.DEFAULT
        third = null
        fourth = ExtrasBuilder()
    }

    /**
     * 拍照入口。
     */
    fun capturePhoto(
        photoRatio: Int,
        lifecycleOwner: LifecycleOwner,
        hasAcessLocation: Boolean,
        callback: ValueCallback<Any?, Any?>
    ) {
        // third is this kind-4 instance's CameraConfig; the filter and SDK type only feed the log.
        val filterId = (third as CameraConfig).currentFilter
        val sdkType = FilterRegistry.getSdkType(filterId)
        val logger = RenderRegistry.logger
        logger.debug("Photo capture with filter: $filterId, SDK: $sdkType")
        logger.debug("start standard photo capture pipeline, HDR 场景下会按能力选择 JPEG_R")
        // Fixed flags for the standard pipeline: isRaw and save2Photo are true, isJpeg is false,
        // and there is no target file.
        startCapture(
            photoRatio = photoRatio,
            lifecycleOwner = lifecycleOwner,
            hasAcessLocation = hasAcessLocation,
            callback = callback,
            photoDisplayId = null,
            isRaw = true,
            save2Photo = true,
            isJpeg = false
        )
    }

    /**
     * Kind 4 only. The use case's aspect ratio comes from the controller's
     * settings.photoRatioType, while photoRatio and the other arguments go unchanged to
     * ImageCaptureCallback. If the controller has no imageCapture, nothing is taken and callback
     * is never invoked.
     */
    fun startCapture(
        photoRatio: Int,
        lifecycleOwner: LifecycleOwner,
        hasAcessLocation: Boolean,
        callback: ValueCallback<Any?, Any?>,
        photoDisplayId: File?,
        isRaw: Boolean,
        save2Photo: Boolean,
        isJpeg: Boolean
    ) {
        val cameraManager = second as CameraController2
        val settings = cameraManager.settings
        val targetRatio = settings.photoRatioType
        (fourth as SaveImageWithMetadataUseCase).targetAspectRatio = targetRatio
        val logger = RenderRegistry.logger
        logger.debug("设置目标画幅比例: $targetRatio")

        CameraSettings.lock.getInstance()

        // Location is attached only when this stored switch is on; hasAcessLocation is not
        // consulted here and only passes through to the callback.
        val isOpen = Storage.mmkvStore.getBoolean("location_recording_enabled", false)
        var resolvedLocation: Location? = null
        if (isOpen) {
            val context = first as MainActivity
            val hasFine = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            val hasCoarse = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        
            // 需要精确或粗略定位权限之一
            if (hasFine || hasCoarse) {
                // If any lookup throws, the error is logged and resolvedLocation stays null;
                // capture still proceeds.
                try {
                    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                    if (locationManager != null) {
                        // GPS定位
                        val gpsLocation = if (hasFine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        } else null
                    
                        // 网络定位
                        val networkLocation = if (hasCoarse && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        } else null
                    
                        // 选择最新的位置
                        resolvedLocation = when {
                            gpsLocation != null && networkLocation != null -> {
                                // The newer fix by Location.time wins; on equal times the network
                                // fix is chosen, because the comparison is strict.
                                if (gpsLocation.time > networkLocation.time) gpsLocation else networkLocation
                            }
                            gpsLocation != null -> gpsLocation
                            networkLocation != null -> networkLocation
                            else -> null
                        }
                    
                    }
                } catch (e: SecurityException) {
                    RenderRegistry.logger.error("SecurityException when getting location: ${e.message}")
                } catch (e: Exception) {
                    RenderRegistry.logger.error("Error getting location: ${e.message}")
                }
            } else {
                logger.info("Location permission not granted, skipping location recording")
            }
        }

        // 构建协调器回调
        val coordinatorCallback = ImageCaptureCallback(
            this,
            photoRatio,
            lifecycleOwner,
            hasAcessLocation,
            resolvedLocation,
            isJpeg,
            photoDisplayId,
            isRaw,
            save2Photo,
            callback
        )
        
        // 执行拍照（支持延时拍照）
        val imageCapture = cameraManager.imageCapture
        if (imageCapture != null) {
            val mmkv = Storage.mmkvStore
            // With countdown on, takePicture runs from the timer's onFinished after
            // countdown_seconds, which defaults to 3; otherwise it runs immediately.
            if (mmkv.getBoolean("countdown_enabled", false)) {
                val seconds = mmkv.getInt("countdown_seconds", 3)
                val countdownTimer = cameraManager.countdownTimer
                countdownTimer.start(seconds)
                countdownTimer.onFinished = { cameraManager.takePicture(imageCapture, coordinatorCallback) }
            } else {
                cameraManager.takePicture(imageCapture, coordinatorCallback)
            }
        }
    }

    /**
     * PermissionCallback 回调 - 权限授予结果
     */
    override fun onGranted(permissions: ArrayList<String>, all: Boolean) {
        // The popup is dismissed before the result is forwarded; camera callbacks get true as
        // their second argument.
        when (kind) {
            // 相机权限请求
            0 -> {
                (third as PermissionTipsPop).dismiss()
                (fourth as SuspendAction<Any?, Any?, Any?>).invoke(all, true)
            }
            
            // 麦克风权限请求
            else -> {
                (third as PermissionTipsPop).dismiss()
                (fourth as ValueCallback<Any?, Any?>).invoke(all)
            }
        }
    }

    /**
     * PermissionCallback 回调 - 权限被拒绝
     */
    override fun onDenied(permissions: ArrayList<String>, never: Boolean) {
        when (kind) {
            0 -> {
                RenderRegistry.logger.debug("相机权限被拒绝 doNotAskAgain = $never")
                val tipsPop = third as PermissionTipsPop
                // On a permanent denial, the tips popup stays up until the alert's confirm action
                // dismisses it and opens this app's permission settings. In both branches the
                // caller gets false right away, before the user answers the alert.
                if (never) {
                    val activity = second as FragmentActivity
                    val alertPop = AlertPop(activity) {
                        // 确认按钮回调
                        tipsPop.dismiss()
                        XXPermissions.startPermissionActivity(activity, permissions)
                    }
                    alertPop.context
                    // Unlike the tips popup, no position is set and touches are not passed
                    // through.
                    alertPop.popupInfo = PopupOptions().apply {
                        isDismissOnBackPressed = true
                        hasShadowBg = true
                        isDismissOnTouchOutside = true
                        popupPosition = null
                        isClickThrough = true
                        isAnimationEnabled = true
                        isRequestFocus = true
                        isTouchThrough = false
                        isDestroyOnDismiss = false
                    }
                    alertPop.show()
                } else {
                    tipsPop.dismiss()
                }
                (fourth as SuspendAction<Any?, Any?, Any?>).invoke(false, true)
            }
            
            else -> {
                RenderRegistry.logger.debug("麦克风权限被拒绝 doNotAskAgain = $never")
                val tipsPop = third as PermissionTipsPop
                // Same flow as the camera branch, but the caller's single-argument callback
                // receives only false.
                if (never) {
                    // 用户永久拒绝，给出手动开启提示
                    val activity = second as FragmentActivity
                    val alertPop = AlertPop(activity) {
                        // 确认按钮回调
                        tipsPop.dismiss()
                        XXPermissions.startPermissionActivity(activity, permissions)
                    }
                    alertPop.context
                    alertPop.popupInfo = PopupOptions().apply {
                        isDismissOnBackPressed = true
                        hasShadowBg = true
                        isDismissOnTouchOutside = true
                        popupPosition = null
                        isClickThrough = true
                        isAnimationEnabled = true
                        isRequestFocus = true
                        isTouchThrough = false
                        isDestroyOnDismiss = false
                    }
                    alertPop.show()
                } else {
                    // 用户拒绝但未勾选"永久拒绝"，静默处理，不显示弹窗
                    tipsPop.dismiss()
                }
                (fourth as ValueCallback<Any?, Any?>).invoke(false)
            }
        }
    }

    /**
     * Kind 3; synchronized on this, the same lock that cleanupActiveReference takes for its map
     * access.
     */
    @Synchronized
    fun activate(key: CacheKey, resource: Resource) {
        val ref = WeakResourceRef(key, resource, third as ReferenceQueue<Resource>)
        val removed = (second as HashMap<CacheKey, WeakResourceRef>).put(key, ref)
        // A replaced reference has its resource field nulled and is cleared, so it no longer holds
        // the resource, and cleanupActiveReference will not pass it to the listener.
        if (removed != null) {
            removed.resource = null
            removed.clear()
        }
    }

    /**
     * Kind 6. Built through coil's ImageLoader.Builder, whose request defaults start as
     * ImageRequest.Defaults.DEFAULT (what second holds); a null component registry in third keeps
     * the builder's empty one.
     */
    fun buildImageLoader(): ImageLoader {
        // Kind 6; every call builds a new ImageLoader from the current extras and registry.
        val extras = fourth as ExtrasBuilder
        val builder = ImageLoader.Builder(first as Context)
        builder.extras.setAll(extras.build())
        val components = third as ComponentRegistry?
        if (components != null) {
            builder.components(components)
        }
        return builder.build()
    }

    fun cleanupActiveReference(ref: WeakResourceRef) {
        // The map removal and checks run under this instance's lock; returning from inside the
        // inline block releases the lock, and the listener is notified only after the lock is
        // dropped.
        val wrapped = synchronized(this) {
            (second as HashMap<CacheKey, WeakResourceRef>).remove(ref.key)
            // Non-cacheable references, and ones whose resource was already nulled (for example
            // when replaced in activate), end here with no listener call.
            if (!ref.isCacheable) {
                return
            }
            ref.resource ?: return
        }
        val listener = fourth as Resource.Listener
        // The held resource is rewrapped with the same key and listener before it is reported as
        // released.
        val newResource = Resource(wrapped, true, false, ref.key, listener)
        listener.onResourceReleased(ref.key, newResource)
    }

    fun makeDefault() {
        Log.v("EGLBase", "makeDefault:")
        val display = third as EGLDisplay
        val surface = EGL14.EGL_NO_SURFACE
        // Binds no surface and no context, which releases whatever was current on this thread; a
        // failure is only logged, with the EGL error code.
        if (!EGL14.eglMakeCurrent(display, surface, surface, EGL14.EGL_NO_CONTEXT)) {
            Log.w("TAG", "makeDefault" + EGL14.eglGetError())
        }
    }

    fun release() {
        Log.v("EGLBase", "release:")
        // After a first release, third is EGL_NO_DISPLAY, so a repeat call skips all EGL calls and
        // only resets the slots.
        if (third !== EGL14.EGL_NO_DISPLAY) {
            Log.v("EGLBase", "destroyContext:")
            if (!EGL14.eglDestroyContext(third as EGLDisplay, second as EGLContext)) {
                Log.e("destroyContext", "display:" + third + " context: " + second)
                Log.e("EGLBase", "eglDestroyContex:" + EGL14.eglGetError())
            }
            second = EGL14.EGL_NO_CONTEXT
            // Read after the reset, so fourth is destroyed only when it holds something other than
            // EGL_NO_CONTEXT.
            val noContext = second
            val sharedContext = fourth as EGLContext
            if (sharedContext !== noContext) {
                if (!EGL14.eglDestroyContext(third as EGLDisplay, sharedContext)) {
                    Log.e("destroyContext", "display:" + third + " context: " + fourth)
                    Log.e("EGLBase", "eglDestroyContex:" + EGL14.eglGetError())
                }
                fourth = EGL14.EGL_NO_CONTEXT
            }
            // The display is terminated and this thread's EGL state released only after both
            // contexts are handled.
            EGL14.eglTerminate(third as EGLDisplay)
            EGL14.eglReleaseThread()
        }
        third = EGL14.EGL_NO_DISPLAY
        second = EGL14.EGL_NO_CONTEXT
    }

    companion object {
        @JvmStatic
        fun checkEglError(operation: String) {
            // eglGetError also resets the pending error, so each error is reported once; for
            // example, a code of 12291 appears as 0x3003 in the message.
            val error = EGL14.eglGetError()
            if (error != EGL14.EGL_SUCCESS) {
                throw RuntimeException("$operation: EGL error: 0x" + Integer.toHexString(error))
            }
        }
    }
}
