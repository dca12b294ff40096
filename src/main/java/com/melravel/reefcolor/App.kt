/*
 * Sets up the process: MMKV, Hilt injection, locale, logging, crash reporting, the filter SDK
 * license, the global device connection manager and flash parameter persistence, and it also
 * supplies the singleton Coil image loader. Foreground state is tracked in two ways, by counting
 * started activities and by the ProcessLifecycleOwner start and stop events, and both push
 * isForeground into the connection manager. Each foreground session is timed: onStart records the
 * start time and schedules a 5-second check, and whichever of onStop or that check sees an
 * unreported session sends app_active with the duration and usedDeviceId, then resets both. The
 * companion holds process-wide state that other code reads statically.
 */
package com.melravel.reefcolor

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.CachePolicy

import app.device.MediaImageUtils
import app.device.MmkvHolder
import app.logging.LogcatTree
import app.logging.RenderRegistry
import com.sensetime.renderlib.EffectAPI
import com.syvavan.stmobile.engine.glutils.STLogUtils
import com.melravel.reefcolor.data.LogPreferencesManager
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import com.melravel.reefcolor.repository.FlashParamsRepository
import com.melravel.reefcolor.service.HttpServerService
import com.melravel.reefcolor.utils.FlashLightParams
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV

import dagger.hilt.android.HiltAndroidApp

import coil3.gif.AnimatedImageDecoder.Factory as ImageDecoderFactory

import filelog.FileLogTree
import filelog.LogFileExporter
import filelog.TimestampedPrintStream

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

import javax.inject.Inject

import okhttp3.OkHttpClient

@HiltAndroidApp
class App : Hilt_App(), DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks,
    SingletonImageLoader.Factory {
    /**
     * These lateinit fields are filled by Hilt inside super.onCreate(), so reading any of them
     * before that call throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var analytics: TaiCameraAnalytics

    @Inject
    lateinit var firmwareVersionManager: FirmwareVersionManager

    @Inject
    lateinit var flashParamsRepository: FlashParamsRepository

    /**
     * Stays null until onCreate assigns it, which is why every use goes through a safe call.
     */
    @JvmField
    var deviceConnectionManager: GlobalDeviceConnectionManager? = null

    // 应用状态管理
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reports the session only when the app is not in the foreground and foregroundStartTime is
     * still set, and then clears both fields so that onStop cannot report the same session again.
     */
    private val backgroundCheckRunnable = Runnable {
        // 5秒后检查应用是否仍在后台
        if (!isForeground && foregroundStartTime > 0) {
            val currentTime = System.currentTimeMillis()
            // For example, a start at 1000 ms and a check at 6000 ms give an activeDuration of
            // 5000 ms.
            val activeDuration = currentTime - foregroundStartTime

            RenderRegistry.logger.debug("App was active for ${activeDuration}ms, considering it as background")

            // 发送app_active事件
            try {
                analytics.trackAppActive(
                    timestamp = foregroundStartTime,
                    endTime = currentTime,
                    duration = activeDuration,
                    deviceType = usedDeviceId
                )
            } catch (e: Exception) {
                RenderRegistry.logger.error("Failed to track app active event: ${e.message}")
            }

            // 重置计时器
            foregroundStartTime = 0L
            usedDeviceId = null // 清空记录的设备ID
        }
    }

    override fun attachBaseContext(base: Context) {
        // The base context is wrapped before the Application attaches, so resources resolved
        // through this context use the app-selected locale.
        super.attachBaseContext(MediaImageUtils.wrapWithAppLocale(base))
    }

    override fun onCreate() {
        // Initialize
        MMKV.initialize(this)
        // MMKV is initialized ahead of this call, which performs Hilt field injection, and the
        // injected fields are usable only after it returns.
        super<Hilt_App>.onCreate()
        // 固定使用日间模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        MediaImageUtils.syncApplicationLocales(this)

        // Process-level onStart and onStop arrive here, while the per-activity callbacks
        // registered next keep their own count.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // 注册 ActivityLifecycleCallbacks 来监听所有 Activity
        registerActivityLifecycleCallbacks(this)

        // appContext is assigned here, and any read of it before this point throws because it is
        // lateinit.
        appContext = applicationContext



        // 初始化 Logger
        val logPreferencesManager = LogPreferencesManager(this)
        // This setting is read synchronously and gates the Logcat tree, the file tree, the stdout
        // and stderr redirection and the HTTP server. When it is off, none of them are set up.
        val isLogEnabled = logPreferencesManager.getLogEnabledSync()
        MediaImageUtils.logEnabled = isLogEnabled
        if (isLogEnabled) {
            Log.d("LogUtil", "Logger 初始化完成")
        }

        STLogUtils.setDebug(false)
        // 当日志功能关闭时，跳过所有 Logger 初始化
        if (isLogEnabled) {
            // Plant 控制台显示树
            RenderRegistry.logger.plant(LogcatTree())
        }
        // 指定用户也要记录日志到文件
        if (isLogEnabled && MediaImageUtils.isZytcnEnvironment()) {
            LogFileExporter.setEnabled(true)

            // Plant 文件记录树
            RenderRegistry.logger.plant(FileLogTree(this))
            // 重定向标准输出流到文件
            val logFile = File(this.filesDir, "timber_redirect.txt")
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

            // The two FileOutputStreams both append to the same file, so stdout and stderr lines
            // are interleaved in one log, each line stamped by dateFormat.
            val fileOutputStream = FileOutputStream(logFile, true)
            val printStream = TimestampedPrintStream(dateFormat, fileOutputStream, 1) // 1 for stdout

            val fileErrStream = FileOutputStream(logFile, true)
            val errStream = TimestampedPrintStream(dateFormat, fileErrStream, 0) // 0 for stderr

            // 设置新的输出流
            System.setOut(printStream) // 重定向标准输出

            System.setErr(errStream) // 重定向标准错误

            // 启动HTTP服务器
            try {
                // A failure to start the service is only logged, and the rest of onCreate
                // continues.
                val serviceIntent = Intent(this, HttpServerService::class.java).apply {
                    action = "com.melravel.reefcolor.action.START_SERVER"
                }
                startService(serviceIntent)
            } catch (e: Exception) {
                MediaImageUtils.logError("Failed to start HTTP server: ${e.message}")
            }
        }

        // 初始化Bugly崩溃上报
        try {
            // Any exception during crash-report setup is caught and logged, so it never aborts
            // startup.
            val strategy = CrashReport.UserStrategy(this).apply {
                // 启用ANR检测
                isEnableCatchAnrTrace = true
                // 设置记录ANR的主线程堆栈
                isEnableRecordAnrMainStack = true
                // 设置应用渠道
                appChannel = "default"
                // 设置应用版本
                appVersion = "2.4.4"
                // 设置设备型号
                deviceModel = Build.MODEL
                // 设置设备ID
                deviceID = try {
                    // The stored "device_id" is reused. When none exists, a new UUID is generated
                    // and saved, so later launches report the same ID. If MMKV throws, a fresh
                    // unsaved UUID is used for this launch only.
                    val mmkv = MmkvHolder.mmkv
                    mmkv.getString("device_id", null)
                        ?: UUID.randomUUID().toString().also { uuid ->
                            mmkv.putString("device_id", uuid)
                        }
                } catch (e: Exception) {
                    UUID.randomUUID().toString()
                }
            }

            // 初始化Bugly
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy)
            MediaImageUtils.logError("Bugly初始化成功")
        } catch (e: Exception) {
            MediaImageUtils.logError("Bugly初始化失败: ${e.message}")
        }

        // check滤镜授权
        val ret = try {
            // Any Throwable, including native load errors, is mapped to -1, so only a return value
            // of exactly 0 counts as success. Both outcomes are written through logError.
            EffectAPI.initLicense(MediaImageUtils.readLicenseFile(applicationContext))
        } catch (e: Throwable) {
            e.printStackTrace()
            -1
        }

        if (ret != 0) {
            MediaImageUtils.logError("滤镜SDK init license fail ret=$ret")
        } else {
            val retStr = "滤镜SDK初始化成功ret=$ret"
            MediaImageUtils.logError(retStr)
        }

        // 初始化 GlobalDeviceConnectionManager 并注入 FirmwareVersionManager
        deviceConnectionManager = GlobalDeviceConnectionManager.getInstance(this)
        // The order is initialize(), then inject firmwareVersionManager, then pass whatever
        // isForeground holds right now as the starting foreground state.
        deviceConnectionManager?.initialize()
        // 注入 FirmwareVersionManager 实例
        deviceConnectionManager?.let { manager ->
            manager.firmwareVersionManager = firmwareVersionManager
            RenderRegistry.logger.debug("FirmwareVersionManager set: true")
        }

        // 将应用前后台状态传递给 GlobalDeviceConnectionManager
        deviceConnectionManager?.setAppInForeground(isForeground)

        RenderRegistry.logger.debug("GlobalDeviceConnectionManager initialized with FirmwareVersionManager")

        // 初始化 TaiCamera 分析器
        try {
            // 访问分析器，未注入时抛出异常
            analytics
            // Reading the bare lateinit property throws if injection did not happen. The catch
            // below then also skips trackFirstLaunch().
            RenderRegistry.logger.debug("TaiCameraAnalytics initialized successfully")

            // 检查是否为首次启动并发送 init_app_id 事件
            trackFirstLaunch()

        } catch (e: Exception) {
            RenderRegistry.logger.error("Failed to initialize analytics: ${e.message}")
        }

        // 初始化 FlashParamsManager 并设置 Repository 用于数据持久化
        try {
            // If setting the repository fails, the failure is only logged.
            FlashLightParams.setRepository(flashParamsRepository)
            RenderRegistry.logger.debug("FlashParamsManager initialized with repository")
        } catch (e: Exception) {
            RenderRegistry.logger.error("Failed to initialize FlashParamsManager: ${e.message}")
        }
    }

    override fun newImageLoader(context: Context): ImageLoader {
        // Coil calls this to build its singleton loader. Network image requests go through an
        // OkHttp client that carries DeviceIdInterceptor, both the memory and disk caches are
        // enabled, and animated images such as GIFs are decoded.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(DeviceIdInterceptor())
            .build()
        return ImageLoader.Builder(context)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .components {
                add(OkHttpNetworkFetcherFactory(callFactory = { okHttpClient }))
                add(ImageDecoderFactory())
            }
            .build()
    }

    companion object {
        /**
         * The number of activities that have started and not yet stopped, used to detect the
         * 0-to-1 and 1-to-0 transitions.
         */
        var activeActivityCount = 0
        var mainActivity: Activity? = null // 保存MainActivity实例
        var resumedActivity: Activity? = null // 保存当前resumed的Activity
        var foregroundStartTime: Long = 0 // 记录前台开始时间

        @JvmField
        var usedDeviceId: String? = null // 记录使用的设备ID
        var lastActiveTime: Long = 0 // 记录上次活跃时间

        var isForeground = false

        @JvmStatic
        lateinit var appContext: Context

        @JvmField
        var isReady: Boolean = false
    }

    // Activity Lifecycle Callbacks
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        RenderRegistry.logger.debug("Activity created: ${activity::class.simpleName}")
        // Holds the MainActivity instance from its creation until its destruction.
        if (activity is MainActivity) {
            mainActivity = activity
            RenderRegistry.logger.debug("MainActivity instance updated: ${mainActivity != null}")
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        RenderRegistry.logger.debug("Activity destroyed: ${activity::class.simpleName}")
        if (activity is MainActivity) {
            mainActivity = null
            RenderRegistry.logger.debug("MainActivity instance updated: ${mainActivity != null}")
        }
    }

    override fun onActivityPaused(activity: Activity) {
        RenderRegistry.logger.debug("Activity paused: ${activity::class.simpleName}")
        // This clears the field only when the paused activity is the one recorded, so a pause that
        // arrives after another activity has resumed leaves the newer one in place.
        if (resumedActivity == activity) {
            resumedActivity = null
        }
        // 当MainActivity失去焦点时，更新前台状态
        if (activity is MainActivity) {
            AppUtils.setForeground(false)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        RenderRegistry.logger.debug("Activity resumed: ${activity::class.simpleName}")
        resumedActivity = activity
        // 当MainActivity获得焦点时，更新前台状态
        if (activity is MainActivity) {
            AppUtils.setForeground(true)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // No action needed
    }

    override fun onActivityStarted(activity: Activity) {
        val activityName = activity::class.simpleName

        activeActivityCount++
        RenderRegistry.logger.debug("Activity started: $activityName, active count: $activeActivityCount")
        // 当活跃 Activity 从 0 变为 1 时，应用进入前台
        if (activeActivityCount == 1) {
            MediaImageUtils.logError("App进入前台了 (ActivityLifecycleCallbacks)")
            isForeground = true
            deviceConnectionManager?.setAppInForeground(isForeground)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        val activityName = activity::class.simpleName
        activeActivityCount--
        RenderRegistry.logger.debug("Activity stopped: $activityName, active count: $activeActivityCount")
        // 当活跃 Activity 减少到 0 时，应用退到后台
        if (activeActivityCount <= 0) {
            MediaImageUtils.logError("App进入后台了 (ActivityLifecycleCallbacks)")
            isForeground = false
            deviceConnectionManager?.setAppInForeground(isForeground)
            activeActivityCount = 0 // 重置为 0，防止负数
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        MediaImageUtils.logError("App进入前台了 (ProcessLifecycleOwner)")
        // This overlaps with the activity-count path, so the connection manager can receive the
        // same foreground value from both paths.
        isForeground = true
        deviceConnectionManager?.setAppInForeground(isForeground)

        // 记录前台开始时间并清空设备ID记录
        foregroundStartTime = System.currentTimeMillis()
        RenderRegistry.logger.debug("App foreground start time: $foregroundStartTime")
        usedDeviceId = null // 清空上次的设备ID记录

        // 发送app_active开始事件
        try {
            analytics.trackAppActiveStart()
        } catch (e: Exception) {
            RenderRegistry.logger.error("Failed to track app active start event: ${e.message}")
        }

        // 5秒后记录当前设备，再检查是否仍在后台
        mainHandler.postDelayed(DeferredTask(this, 0), 5000)
        // 启动5秒检查定时器
        mainHandler.postDelayed(backgroundCheckRunnable, 5000)
        // 5秒后记录当前设备，供 app_active 事件使用
        mainHandler.postDelayed(DeferredTask(this, 0), 5000)
    }

    override fun onStop(owner: LifecycleOwner) {
        MediaImageUtils.logError("App进入后台了 (ProcessLifecycleOwner)")
        isForeground = false
        deviceConnectionManager?.setAppInForeground(isForeground)

        // 取消5秒检查定时器
        mainHandler.removeCallbacks(backgroundCheckRunnable)

        // 立即检查是否需要发送app_active事件(如果没有等到5秒就进入后台了)
        if (foregroundStartTime > 0) {
            val currentTime = System.currentTimeMillis()
            val activeDuration = currentTime - foregroundStartTime
            // The seconds value comes from integer division, so 5400 ms shows as 5s.
            RenderRegistry.logger.debug("App active duration: ${activeDuration}ms (${activeDuration / 1000}s)")
            RenderRegistry.logger.debug("使用记录的设备: $usedDeviceId")

            try {
                analytics.trackAppActive(
                    timestamp = foregroundStartTime,
                    endTime = currentTime,
                    duration = activeDuration,
                    deviceType = usedDeviceId // 使用记录的设备ID
                )
            } catch (e: Exception) {
                RenderRegistry.logger.error("Failed to track app active event: ${e.message}")
            }

            // 重置计时器和设备ID记录
            foregroundStartTime = 0L
            usedDeviceId = null
        }
    }

    /**
     * 检查是否为首次启动并发送相应事件
     */
    fun trackFirstLaunch() {
        try {
            // The flag defaults to true on a fresh install. It is set to false only after
            // trackInitAppId() returns, so if that call throws, the flag stays true and the event
            // is retried on the next launch.
            val isFirstLaunch = MMKV.defaultMMKV().getBoolean("is_first_launch", true)

            if (isFirstLaunch) {
                RenderRegistry.logger.debug("First launch detected, tracking init_app_id event")

                // 发送第一次启动事件
                analytics.trackInitAppId()

                // 标记已经不是第一次启动
                MMKV.defaultMMKV().putBoolean("is_first_launch", false)
            } else {
                RenderRegistry.logger.debug("Not first launch, skipping init_app_id event")
            }
        } catch (e: Exception) {
            RenderRegistry.logger.error("Failed to check first launch: ${e.message}")
        }
    }
}
