/*
 * Runs the camera screen. initView restores the saved mode, ratio, flash, grid and timer from MMKV
 * and wires each control to a numbered listener kind, and initCamera then builds the renderer and
 * either CameraXImpl or Camera2Impl, as AppConfig chooses, once the camera permission is held.
 * Capture, recording, focus, panel, filter and device state live in plain fields that the helper
 * classes read and write, and many members are aliases for the same field. A mode switch writes to
 * MMKV and cameraSettings, then refreshes the indicators, the live photo toggle and the pre-roll.
 * Recording starts on the calling thread and stops on a new thread whose callback clears the
 * flags.
 */
package com.melravel.reefcolor

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.auth.ApiService
import app.camera.ui.CameraParameterController
import app.camera.ui.CameraParameterUIHelper
import app.camera2.CameraDomainFacade
import app.camera2.CameraSettings
import app.camera2.ShutterSoundPlayer
import app.capture.SaveCaptureResult
import app.device.MmkvHolder
import app.logging.RenderRegistry
import com.melravel.reefcolor.camera.CameraApi
import app.ui.callbacks.FilterRegistry
import com.melravel.reefcolor.camera.api.camera2.Camera2Impl
import com.melravel.reefcolor.camera.api.camerax.CameraXImpl
import com.melravel.reefcolor.camera.api.camerax.GLCameraRender
import com.lxj.xpopup.core.BasePopupView
import com.melravel.reefcolor.camera.domain.FocusState
import com.melravel.reefcolor.databinding.ActivityMainBinding
import com.melravel.reefcolor.domain.manager.FirmwareUpdateChecker
import com.melravel.reefcolor.domain.usecase.FirmwareUpdateUseCase
import com.melravel.reefcolor.ui.MainViewModel
import com.melravel.reefcolor.ui.PhotoDetailActivity
import com.melravel.reefcolor.ui.components.LightSettingsPopup2
import com.melravel.reefcolor.ui.filter.FilterSelectionPopup
import com.melravel.reefcolor.ui.filter.FilterIntensityPopup
import com.melravel.reefcolor.ui.permission.PermissionsPop
import com.melravel.reefcolor.utils.GlobalDeviceConnectionManager
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject
import kotlin.concurrent.thread
import kotlin.math.abs

/**
 * The camera screen. The base inflates ActivityMainBinding and calls initView and initData from
 * onCreate; the listeners, callbacks and capture jobs live in the helper classes beside this one,
 * which reach the state kept here.
 */
class MainActivity : Hilt_MainActivity<ActivityMainBinding>(), com.melravel.reefcolor.ui.StateListener {

    /**
     * The ordinal is stored under capture_mode and read back by index, so reordering these changes
     * the mode restored after a restart and the order handleRemoteSwitch cycles through.
     */
    enum class CaptureMode { PHOTO, VIDEO, LIVE }

    // Device pages opened from DeviceDetailActivity.
    enum class Fragments { WHEEL_FRAGMENT, FN_KEY_FRAGMENT, WAKEUP_KEY_FRAGMENT, SHUTTER_SOUND_FRAGMENT }

    @Inject
    lateinit var analytics: TaiCameraAnalytics
    val analyticsController: TaiCameraAnalytics
        get() = analytics

    @Inject
    lateinit var firmwareCheckManager: FirmwareUpdateChecker
    /**
     * Null until initData builds it with captureListener as its listener.
     */
    var firmwareUpdateUseCase: FirmwareUpdateUseCase? = null

    @Inject
    lateinit var accountManager: account.AccountManager

    @Inject
    lateinit var api: ApiService

    val binding: ActivityMainBinding
        get() = viewBinding

    fun requireBinding(): ActivityMainBinding = viewBinding

    /**
     * Fetched through ViewModelProvider on first use; mainViewModel, appState and
     * getUserPreferences all return this same instance.
     */
    override val viewModel: MainViewModel by lazy { ViewModelProvider(this)[MainViewModel::class.java] }
    val mainViewModel: MainViewModel
        get() = viewModel

    // ---- camera ----
    val cameraSettings: CameraSettings by lazy { CameraSettings().also { CameraSettings.instance = it } }
    /**
     * Built on first access; onPause touches its live photo config only after parameterUiHelper
     * exists.
     */
    val cameraDomainFacade: CameraDomainFacade by lazy { CameraDomainFacade(this) }
    // Plays the chosen shutter sound for each photo; made with the camera.
    var shutterSoundPlayer: ShutterSoundPlayer? = null

    /**
     * Null until initCamera creates the camera, and kept afterwards, so a later initCamera only
     * starts it again. camera, cameraController and videoCapture all return this field.
     */
    @JvmField
    var cameraApi: CameraApi? = null
    val camera: CameraApi?
        get() = cameraApi
    val cameraController: CameraApi?
        get() = camera
    // Draws the camera frames, with the filter, into previewView; made in initCamera.
    var glCameraRender: GLCameraRender? = null
    val glRender: GLCameraRender?
        get() = glCameraRender
    /**
     * The !! throws if read before initCamera has made the renderer.
     */
    val renderView: GLCameraRender
        get() = glCameraRender!!
    /**
     * Of these three, currentRotation is handed to the live photo pre-roll and screenRotation to
     * the camera in applyCameraSettings.
     */
    var cameraRotation = 0
    var screenRotation = 0
    var currentRotation = 0
    /**
     * False while no camera exists.
     */
    val isFrontCamera: Boolean
        get() = cameraApi?.isFrontFacing() == true

    /**
     * The checks below test isInitialized before use, but exposureToProgress reads it directly, so
     * that call needs it already set.
     */
    lateinit var parameterController: CameraParameterController
    lateinit var parameterUIHelper: CameraParameterUIHelper
    /**
     * Null until the lateinit is assigned; syncLivePhotoPreRoll and onPause use its presence to
     * tell that the camera is set up.
     */
    val parameterUiHelper: CameraParameterUIHelper?
        get() = if (::parameterUIHelper.isInitialized) parameterUIHelper else null
    val parameterUi: CameraParameterUIHelper?
        get() = parameterUiHelper
    val parameterPanel: CameraParameterUIHelper?
        get() = parameterUiHelper
    val paramPanel: CameraParameterUIHelper?
        get() = parameterUiHelper
    var captureResultListener: ParameterChangeHandler? = null
    var focusDistanceListener: ActivityProgressCallback? = null
    /**
     * One instance serves as the camera's ready and record listener, the device listener of
     * GlobalDeviceConnectionManager and the firmware use case's listener.
     */
    val captureListener = MainActivityCallbacks2(this)
    var autoIso: Int? = null
    var autoShutter: Int? = null

    // ---- capture state ----
    @JvmField
    var captureMode = CaptureMode.PHOTO
    // Live mode is photo mode with live photo on, as the shutter's live photo gate reads it.
    val currentCaptureMode: CaptureMode
        get() = if (captureMode == CaptureMode.LIVE) CaptureMode.PHOTO else captureMode
    val isVideoMode: Boolean
        get() = captureMode == CaptureMode.VIDEO
    /**
     * Set only after startRecording returns without throwing, and cleared by the stop callback or
     * resetRecordingState. While set, mode switches and checkGuard refuse, and updateCaptureUi
     * disables the switch, album and filter buttons.
     */
    @JvmField
    var isRecording = false
    // Live photo on (live mode or the toggle), as the shutter reads it beside the brand gate.
    val isRecordingState: Boolean
        get() = isLivePhotoOn()
    /**
     * True only while startRecordingDirectly runs its start call; both the failure path and the
     * success path clear it.
     */
    var isRecordingStarting = false
    /**
     * Keeps a second stopRecording from starting while the first is under way; the stop callback
     * clears it.
     */
    var isStoppingRecording = false
    val isStopping: Boolean
        get() = isStoppingRecording
    var isRecordingBusy = false
    var isRecordingAfterPermission = false
    var isPermissionPending = false
    var isVideoRestartPending = false
    var isFreezeRecoveryPending = false
    @JvmField
    var isCapturing = false
    /**
     * Set by switchCamera(toFront, mode) and cleared by refreshCameraUi. While it is set,
     * isCameraReady and checkGuard report false and switchCaptureMode does nothing.
     */
    var isSwitching = false
    // Recording, under the name the controls read (record button, pause, screenshot, mode sector).
    @JvmField
    var isBusy = false
    /**
     * Unlike isRecording, this also disables the shutter; resetCaptureState clears it.
     */
    var isCaptureUiLocked = false
    var isPendingAction = false
    var isPhotoTriggered = false
    @JvmField
    var captureRequested = false
    /**
     * CaptureCountdown.start cancels any previous timer before storing a new one, so at most one
     * runs; cancelCaptureTimer and onDestroy cancel it as well.
     */
    @JvmField
    var captureTimer: CountDownTimer? = null
    /**
     * Cleared when the countdown finishes, by cancelCaptureTimer and by resetCaptureState.
     */
    var isCountdownRunning = false
    val countdownTimer = CaptureCountdown()
    var recordingTimeUpdateCount = 0
    /**
     * Read once, when the activity is constructed, with false as the default; it counts only in
     * PHOTO mode, as isLivePhotoOn checks.
     */
    @JvmField
    var livePhotoEnabled = MmkvHolder.mmkv.decodeBool("live_photo_home_toggle_enabled", false)
    var isLivePhotoCapturing = false
    var liveSegmentSeconds = 3
    // The camera that records a live photo's clip; null while it is not set up.
    val videoCapture: Any?
        get() = cameraApi
    /**
     * initView restores this by enum name from flash_status, and any name that is not a constant
     * falls back to OFF.
     */
    var flashMode: com.melravel.reefcolor.camera.CameraApi.FlashMode =
        com.melravel.reefcolor.camera.CameraApi.FlashMode.OFF
    var focusMode: String? = null

    // ---- focus and exposure ----
    var focusState = FocusState.IDLE
    @JvmField
    var remoteFocusState = FocusState.IDLE
    /**
     * While set, hideFocusAndExposureUI leaves the focus UI shown. A facing switch clears it, and
     * isFocusLocked and isExposureFocusLocked both read this field.
     */
    @JvmField
    var focusLocked = false
    val isFocusLocked: Boolean
        get() = focusLocked
    val isExposureFocusLocked: Boolean
        get() = focusLocked
    var isFocusLockTriggered = false
    /**
     * resetManualParameters clears it; the three getters below all read this field.
     */
    @JvmField
    var manualFocusMode = false
    val isManualFocus: Boolean
        get() = manualFocusMode
    val isManualFocusMode: Boolean
        get() = manualFocusMode
    val isManualFocusActive: Boolean
        get() = manualFocusMode
    var manualFocusProgress = 0
    var focusProgress: Int? = null
    /**
     * Null means no focus point; hasFocusPoint needs both values. handleFocusAndExposureAtPoint
     * sets them and resetFocusArea clears them.
     */
    var focusX: Float? = null
    var focusY: Float? = null
    var userFocusX = 0f
    var userFocusY = 0f
    var hasRecentExposureAdjustment = false
    var skipFocusUiAfterExposure = false
    var skipFocusUpAfterLock = false
    var focusKeyHeld = false
    /**
     * After restartAutoHideTimer, autoHideTimer, autoHideRunnable and focusHideRunnable all hold
     * the same task, and only autoHideTimer is used to remove the earlier post.
     */
    var lockTimer: Runnable? = null
    var focusHideRunnable: Runnable? = null
    var autoHideRunnable: Runnable? = null
    var autoHideTimer: Runnable? = null
    var autoHideParameterUITimer: Runnable? = null
    /**
     * True only in the window where a recording is also being stopped.
     */
    val isExposureBlocked: Boolean
        get() = isRecording && isStoppingRecording
    var isExposureGestureActive = false
    var exposureGestureStartX = 0f
    var exposureGestureStartY = 0f
    var exposureGestureStartProgress = 0
    var isZoomGestureActive = false
    var zoomTaskStarted = false
    var gestureDetector: GestureDetector? = null
    var touchDownX = 0f
    var touchDownY = 0f
    val touchSlopDp = 8f
    var lastTapTime = 0L
    var lastTapX = 0f
    var lastTapY = 0f
    /**
     * Computed on first read from MainActionLambda kind 7, and the cast requires that call to
     * return a Float.
     */
    val doubleTapSlop: Lazy<Float> = lazy { MainActionLambda(this, 7)() as Float }
    /**
     * The platform's double tap timeout, read on first use.
     */
    val doubleTapTimeout: Lazy<Int> = lazy { ViewConfiguration.getDoubleTapTimeout() }
    val doublePressThreshold: Lazy<Long> = lazy { 400L }
    var lastHalfPressTime = 0L
    val minFocusUpDelayMs = 800L
    var takePhotoTimestamp = 0L
    /**
     * This is the same slot as longPressRunnable; cancelLongPress removes it from longPressHandler
     * and clears it.
     */
    @JvmField
    var pendingLongPress: Runnable? = null
    @JvmField
    var longPressTriggered = false
    /**
     * An alias over longPressTriggered, so both names stay in step.
     */
    var isLongPressTriggered: Boolean
        get() = longPressTriggered
        set(value) { longPressTriggered = value }
    var longPressHandler: Handler? = null
    // The long press waiting to fire; the timer reads it as pendingLongPress.
    var longPressRunnable: Runnable?
        get() = pendingLongPress
        set(value) {
            pendingLongPress = value
        }
    val longPressDelayMs = 500L

    // ---- panels and popups ----
    var isSettingsOpen = false
    /**
     * An alias for isSettingsOpen.
     */
    val isSettingsPanelOpen: Boolean
        get() = isSettingsOpen
    /**
     * Also exposed as isFilterPanelOpen and isSettingsPopupShowing, so writes through either name
     * land here.
     */
    var isFilterOpen = false
    val isFilterPanelOpen: Boolean
        get() = isFilterOpen
    /**
     * Marks that a panel has hidden the level indicator. restoreLevelIndicator shows it again only
     * once settings and filter are both closed, and then clears this flag.
     */
    var levelWasVisible = false
    /**
     * settingsPopup and filterSelectionPopup both read this field.
     */
    var filterPopup: FilterSelectionPopup? = null
    // The filter popup's dismiss callback (DismissTask kind 0) clears these.
    var isSettingsPopupShowing: Boolean
        get() = isFilterOpen
        set(value) { isFilterOpen = value }
    var settingsPopup: FilterSelectionPopup?
        get() = filterPopup
        set(value) { filterPopup = value }
    var levelIndicatorHiddenForPopup: Boolean
        get() = levelWasVisible
        set(value) { levelWasVisible = value }
    val filterSelectionPopup: FilterSelectionPopup?
        get() = filterPopup
    /**
     * At most one at a time: applyFilterIntensity dismisses the previous popup first, and the new
     * popup's dismiss callback clears this field. zoomIntensityPopup reads it.
     */
    var filterIntensityPopup: FilterIntensityPopup? = null
    val zoomIntensityPopup: FilterIntensityPopup?
        get() = filterIntensityPopup
    /**
     * Set by showPopup and dismissed by dismissPopups; lightPopup and flashlightPopup read it.
     * popupView is a separate slot, closed by dismissPopup.
     */
    @JvmField
    var currentPopup: BasePopupView? = null
    val lightPopup: BasePopupView?
        get() = currentPopup
    val flashlightPopup: BasePopupView?
        get() = currentPopup
    @JvmField
    var popupView: BasePopupView? = null
    /**
     * Cleared by hideModeSectorPopup; showModeSector does not set it.
     */
    @JvmField
    var isModeSectorVisible = false
    val isModeSectorPopupShowing: Boolean
        get() = isModeSectorVisible
    val isModeSectorPopupOpen: Boolean
        get() = isModeSectorVisible
    @JvmField
    var isPanelOpen = false
    @JvmField
    var isMenuOpen = false
    @JvmField
    var pendingModeSelection: CaptureMode? = null
    /**
     * Kept equal to captureMode by initView and switchCaptureMode.
     */
    @JvmField
    var currentMode: CaptureMode = CaptureMode.PHOTO
    /**
     * Set by showModeSector and cleared by hideModeSectorPopup.
     */
    var hoveredCaptureMode: CaptureMode? = null
    /**
     * The setter is renamed because its default JVM name, setModeIndex(int), would clash with the
     * setModeIndex function below. The value is the ratio slot, from 0 to 4.
     */
    @set:JvmName("assignModeIndex")
    var modeIndex = 0
    var previousRatioBeforeRestrictedFilter = -1

    // ---- filters ----
    var currentFilterName: String = MmkvHolder.mmkv.decodeString("current_filter_name", "") ?: ""
    // The current filter's stored strength, as onFilterChanged sets it on a switch.
    var filterStrength = FilterRegistry.getIntensity(currentFilterName)
    /**
     * Each applyFilter passes the previous job to switchFilter along with the new name.
     */
    private var filterSwitchJob: Job? = null

    // ---- devices ----
    @JvmField
    val lightDeviceRegistry = H2.OnlineLightDeviceRegistry()
    /**
     * Refilled from the view model by refreshLightDevices; checkFlashDevices shows the light entry
     * only while it is non-empty.
     */
    @JvmField
    val nearbyLightDevices: MutableList<BluetoothDevice> = ArrayList()
    /**
     * handleDeviceKey's mode 3 does nothing while this is null.
     */
    var captureDevice: BluetoothDevice? = null
    var takePhotoDevice: BluetoothDevice? = null
    var dialFunction: Int? = null
    var isFnKeyActive = false
    var fnKeyTargetAddress: String? = null
    var pendingZoomLightPopup = false
    /**
     * refreshConnectionState treats a non-null selectedDevice as connected, and the companion's
     * getSelectedDevice reaches it through the device listener's activity.
     */
    val connectedDeviceStore = app.device.ConnectedDeviceStore()
    var zoomLightSyncJob: Job? = null
    val appState: MainViewModel
        get() = viewModel

    // ---- threads ----
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * handler and focusHandler are aliases, so onDestroy's removeCallbacksAndMessages also clears
     * posts made through them, including auto-hide tasks and withCameraReady retries.
     */
    val handler: Handler
        get() = mainHandler
    val focusHandler: Handler
        get() = mainHandler
    /**
     * Null if the system has no vibrator service.
     */
    val vibrator: Vibrator? by lazy { ContextCompat.getSystemService(this, Vibrator::class.java) }

    /**
     * Enabled in onResume and disabled in onPause.
     */
    private val orientationListener by lazy { OrientationRotationListener(this) }
    /**
     * The launchers are registered in property initializers, that is, during construction, which
     * registerForActivityResult requires to happen before the activity is started.
     */
    private val pickVisualMediaLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia(), MainActivityCallbacks(this))
    // The detail screen's back button asks (extra_open_picker) for the picker again.
    private val photoDetailLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.data?.getBooleanExtra("extra_open_picker", false) == true) onAlbumPermissionGranted()
        }
    /**
     * Passes true only when every requested permission was granted.
     */
    private val albumPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            MainActivityCallback(this, 11)(result.values.all { it })
        }
    // The camera and the microphone are asked for in PermissionsPop; once it closes while the screen
    // is in use, the tip and the camera follow what was granted.
    private fun showPermissionsPop() {
        val pop = PermissionsPop()
        // Asks for both the camera and the record-audio states.
        pop.arguments = bundleOf("permissions" to intArrayOf(PermissionsPop.PERMISSION_CAMERA_STATE, PermissionsPop.PERMISSION_RECORD_AUDIO_STATE))
        // Runs when the pop is destroyed, but only while this activity is at least STARTED, so a
        // pop closed with the screen in the background changes nothing.
        pop.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                showPermissionTipsIfNeeded()
                // Only the camera permission decides this; the microphone result is not checked
                // here.
                if (hasPermissions()) initCamera()
            }
        })
        pop.show(supportFragmentManager, "PermissionsPop")
    }

    override fun initView() {
        // onDestroy clears this only if it still points to this instance, so a newer screen is not
        // unset by an older one.
        App.mainActivity = this
        GlobalDeviceConnectionManager.getInstance(this).remoteKeyListener = RemoteKeyHandler(viewModel)
        // The accessories' connection, battery and light state reach this screen through these.
        GlobalDeviceConnectionManager.getInstance(this).deviceListener = captureListener
        GlobalDeviceConnectionManager.getInstance(this).settingsHost = MainActivityCallbacks(this)
        GlobalDeviceConnectionManager.getInstance(this).setStateListener(this)
        // Restore the saved capture state.
        val store = MmkvHolder.mmkv
        // An ordinal out of range falls back to PHOTO; for example, 2 restores LIVE.
        captureMode = CaptureMode.values().getOrElse(store.getInt("capture_mode", 0)) { CaptureMode.PHOTO }
        currentMode = captureMode
        cameraSettings.currentMode = captureMode.ordinal // the camera's setup applies it
        // Only grid_type 1 counts as on, and any other value shows the grid off.
        binding.ivGrid.setImageResource(if (store.getInt("grid_type", 0) == 1) R.drawable.grid_line_on else R.drawable.grid_line_off)
        setGridVisible(store.getInt("grid_type", 0))
        // valueOf throws for an unknown name, and the catch turns that into OFF.
        flashMode = try {
            com.melravel.reefcolor.camera.CameraApi.FlashMode.valueOf(store.decodeString("flash_status", "OFF") ?: "OFF")
        } catch (e: Exception) {
            com.melravel.reefcolor.camera.CameraApi.FlashMode.OFF
        }
        updateFlashIcon()
        updateTimerIcon()
        // With animate false, photo mode applies the ratio to the layout and the camera at once,
        // and video mode writes videoRatioType back and applies it.
        selectMode(if (captureMode == CaptureMode.VIDEO) store.getInt("videoRatioType", 0) else store.getInt("photoRatioType", 0), false)

        // Settings panel and top bar.
        binding.llLevel.setOnClickListener(MainActivityClickListener(this, 0))
        // Each number selects the action inside MainActivityClickListener; kinds 1 to 5 and 17 to
        // 21 are taken by the ratio slots that setRatioListeners binds.
        binding.lvAddEquipment.setOnClickListener(MainActivityClickListener(this, 6))
        binding.tvModeLive.setOnClickListener(MainActivityClickListener(this, 7))
        binding.ivFlashlightBtnTip.setOnClickListener(MainActivityClickListener(this, 8))
        binding.ivSetting.setOnClickListener(MainActivityClickListener(this, 9))
        binding.llMore.setOnClickListener(MainActivityClickListener(this, 10))
        binding.llFrameWatermark.setOnClickListener(MainActivityClickListener(this, 11))
        binding.settingsPanelOverlay.setOnClickListener(MainActivityClickListener(this, 12))
        binding.ivConnectState.setOnClickListener(MainActivityClickListener(this, 13))
        binding.llFlash.setOnClickListener(MainActivityClickListener(this, 14))
        binding.llGrid.setOnClickListener(MainActivityClickListener(this, 15))
        binding.llTimer.setOnClickListener(MainActivityClickListener(this, 16))
        binding.ivFilter.setOnClickListener(MainActivityClickListener(this, 22))
        binding.ivVideoScreenshot.setOnClickListener(MainActivityClickListener(this, 23))
        binding.ivVideoPause.setOnClickListener(MainActivityClickListener(this, 24))
        binding.ivRecordVideo.setOnClickListener(MainActivityClickListener(this, 25))
        binding.ivSwitchCamera.setOnClickListener(MainActivityClickListener(this, 26))
        binding.tvResolution.setOnClickListener(MainActivityClickListener(this, 28))
        binding.tvFps.setOnClickListener(MainActivityClickListener(this, 29))
        setRatioListeners()
        // MainActivityClickListener2 numbers its kinds separately from MainActivityClickListener.
        binding.llLivePhotoToggle.setOnClickListener(MainActivityClickListener2(this, 0))
        binding.tvModeVideo.setOnClickListener(MainActivityClickListener2(this, 1))
        binding.tvModePhoto.setOnClickListener(MainActivityClickListener2(this, 2))
        binding.flashlightBtn.setOnClickListener(MainActivityClickListener2(this, 3))
        binding.llParamSetting.setOnClickListener(MainActivityClickListener2(this, 4))
        binding.ivTakePic.setOnClickListener(TakePicClickListener(this))
        binding.modeSwitchContainer.setOnLongClickListener(ModeSectorLongClickListener(this))
        // The album first asks for media permissions; the picker opens only when all are granted.
        binding.ivAlbum.setOnClickListener { requestAlbum() }

        // Touch: the mode sector overlay, the sector itself, the root and the preview container.
        gestureDetector = GestureDetector(this, FilterSwipeListener(this))
        // Each number picks the touch handling in MainTouchListener for that view.
        binding.modeSectorPopupOverlay.setOnTouchListener(MainTouchListener(this, 0))
        binding.ivModeSectorPopup.setOnTouchListener(MainTouchListener(this, 1))
        binding.rootContainer.setOnTouchListener(MainTouchListener(this, 2))
        binding.aspectRatioFrameLayout.setOnTouchListener(MainTouchListener(this, 3))
        binding.exposureSeekbar.setOnSeekBarChangeListener(ExposureSeekBarListener(this))
        ViewCompat.setOnApplyWindowInsetsListener(binding.modeSectorPopupContainer, MainActivityCallbacks(this))

        // These bring the restored mode, live photo toggle and settings icon onto the views, then
        // show the last thumbnail.
        updateModeIndicators()
        updateLivePhotoButton()
        updateSettingIcon()
        loadLastThumbnail()

        // Newbie guide on the first launch, once the album button has its layout.
        if (store.decodeBool("key_first_launch_main", true)) {
            // The flag is written before the guide shows, so it appears only once even if the
            // screen closes before layout.
            store.encode("key_first_launch_main", false)
            // The guide's steps point at these views: shutter, mode switch, preview and album.
            binding.newbieGuide.anchorViews = mapOf(R.id.ivShutter to binding.ivTakePic, R.id.tvModeIndicator to binding.modeSwitchContainer,
                R.id.cameraPreviewView to binding.previewView, R.id.ivGallery to binding.ivAlbum)
            // The listener waits for the album button's layout so the guide can place itself
            // against the anchor views.
            binding.ivAlbum.viewTreeObserver.addOnGlobalLayoutListener(GuideLayoutListener(this, binding.newbieGuide))
        }
    }

    override fun initData() {
        // The use case exists only from here on, with captureListener told of its results.
        firmwareUpdateUseCase = FirmwareUpdateUseCase(this, firmwareCheckManager).apply { listener = captureListener }
        checkAndShowUpdateDialog()
        // Each remote key event goes to MainActivityCallback kind 6.
        viewModel.remoteKeyEvent.observe(this, FunctionObserverAdapter { MainActivityCallback(this, 6)(it) })
        // Without the camera permission, the tip shows and the permission pop opens; its close
        // handler then starts the camera if the permission was granted.
        if (hasPermissions()) {
            initCamera()
        } else {
            showPermissionTipsIfNeeded()
            showPermissionsPop()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag stays true only between onResume and onPause.
        App.isReady = true
        orientationListener.enable()
        // The preview view is resumed here and paused in onPause, in step with the activity.
        binding.previewView.onResume()
        // The pre-roll restarts without the restart flag; it does nothing until the camera is set
        // up.
        syncLivePhotoPreRoll(false)
        // The light entry shows from the lights connected now (AutoHideRunnable's refresh from scratch).
        runOnUiThread(AutoHideRunnable(this, 14))
        // The watermark entry shows the settings kept by the watermark settings screen.
        lifecycleScope.launch { updateFrameWatermarkEntry(true, getColor(R.color.white), getColor(R.color.white_70), getColor(R.color.white_70)) }
    }

    override fun onPause() {
        App.isReady = false
        orientationListener.disable()
        binding.previewView.onPause()
        // The pre-roll is stopped only once the camera is set up, the same test
        // syncLivePhotoPreRoll makes.
        if (parameterUiHelper != null) cameraDomainFacade.recordFeature.livePhotoConfig.stopAndCleanup()
        super.onPause()
    }

    override fun onDestroy() {
        // Drops every pending post on the main handler, including auto-hide tasks and
        // withCameraReady retries, so none runs after destroy.
        mainHandler.removeCallbacksAndMessages(null)
        captureTimer?.cancel()
        glCameraRender?.healthCheck?.stop()
        cameraApi?.release()
        // An identity check, so a newer instance that has already replaced this one stays in
        // place.
        if (App.mainActivity === this) App.mainActivity = null
        super.onDestroy()
    }

    // ---- permissions ----
    fun hasPermissions(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    // The tip stays on the preview while the camera permission is missing.
    private fun showPermissionTipsIfNeeded() {
        // Shown exactly while the camera permission is missing.
        binding.llNoPreviewTip.isVisible = !hasPermissions()
    }

    private fun requestAlbum() {
        // From API 33 on, images and video each need their own media permission; older versions
        // use READ_EXTERNAL_STORAGE.
        val permissions = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        albumPermissionLauncher.launch(permissions)
    }

    /**
     * Also called when the detail screen returns with extra_open_picker.
     */
    fun onAlbumPermissionGranted() {
        pickVisualMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
    }

    fun handlePickedMedia(uri: Uri) {
        // The URI goes both as the intent's data and as the media_uri string extra.
        photoDetailLauncher.launch(Intent(this, PhotoDetailActivity::class.java).setData(uri).putExtra("media_uri", uri.toString()))
    }

    // ---- camera lifecycle ----
    fun initCamera() {
        binding.llNoPreviewTip.isVisible = false
        // An existing renderer is reused, so repeated calls keep one GLCameraRender.
        val render = glCameraRender ?: GLCameraRender(this, binding.previewView).also { glCameraRender = it }
        if (shutterSoundPlayer == null) shutterSoundPlayer = ShutterSoundPlayer(this, cameraSettings)
        if (cameraApi == null) {
            // The API type is read only when no camera exists yet, so a changed setting takes
            // effect with a new instance of this screen.
            val api = if (AppConfig.Camera.apiType == AppConfig.Camera.ApiType.CAMERA2) Camera2Impl(this, this, cameraSettings)
                else CameraXImpl(this, this, cameraSettings)
            api.setOnCameraReadyListener(captureListener)
            api.setOnVideoRecordListener(captureListener)
            api.setOnCameraSwitchedListener(CameraSwitchListener(this))
            api.setVideoMode(captureMode == CaptureMode.VIDEO) // the first bind in the restored mode
            // The recording time reaches tvRecordingTime (CameraX's status events, Camera2's recorder tick).
            if (api is CameraXImpl) api.recordingProgressCallback = { updateRecordingTime(it) }
            // The recorder's value is cast to Long, so it must pass a Long.
            if (api is Camera2Impl) api.setActivityCallback { runOnUiThread { updateRecordingTime(it as Long) } }
            cameraApi = api
        }
        // Called on every initCamera, including calls after the camera object already exists.
        cameraApi?.startCamera(render)
        // The restored filter is drawn with its stored strength (filterStrength) from the start.
        if (currentFilterName.isNotEmpty()) render.setFilterDir(currentFilterName)
        // These three run as separate coroutines in lifecycleScope, so no order among them is
        // guaranteed, and they are cancelled when the activity is destroyed.
        lifecycleScope.launch { initMultiLensZoom() }
        lifecycleScope.launch { restoreSavedZoomRatio() }
        lifecycleScope.launch { preloadLutFilters() }
    }

    /**
     * Not ready while no camera exists or a facing switch is under way; the reason is logged only
     * in that case.
     */
    fun isCameraReady(reason: String): Boolean {
        val ready = cameraApi != null && !isSwitching
        if (!ready) RenderRegistry.logger.debug("$reason: camera not ready")
        return ready
    }

    /**
     * Throws if called before initCamera has made the camera.
     */
    fun activeCamera(): CameraApi = cameraApi!!

    /**
     * Retries every 100 ms with no limit until the camera exists. For example, a camera created
     * 250 ms later runs the action on the third retry, about 300 ms in; onDestroy's
     * removeCallbacksAndMessages ends the loop.
     */
    fun withCameraReady(action: () -> Unit) {
        if (cameraApi != null) action() else mainHandler.postDelayed({ withCameraReady(action) }, 100L)
    }

    fun refreshCameraState() = refreshCameraUi()

    // Runs when the camera is set up or has switched its facing: the switch is over.
    fun refreshCameraUi() {
        // Clearing isSwitching here is what lets switchCaptureMode and checkGuard act again after
        // a switch.
        isSwitching = false
        cameraApi?.setSwitchInProgress(false)
        updateFlashIcon()
        updateModeIndicators()
        updateSettingIcon()
    }

    // Runs once the camera is bound with the stored ratio: only the preview frame follows it.
    fun restoreCameraState() {
        // With false, only the preview frame's shape changes; the camera's ratio is left as bound.
        applyAspectRatio(modeIndex, false)
        syncLivePhotoPreRoll(false)
    }

    fun initCameraObservers() {
        // The zoom view and the flows below share the facade's zoom feature.
        binding.multiLensZoomView.setMultiLensZoomUseCase(cameraDomainFacade.zoomFeature)
        // Kind 0 takes the lens list, 1 the zoom ratio and 2 the current lens.
        lifecycleScope.launch { cameraDomainFacade.zoomFeature.availableLensesFlow.collect(LensListCollector(this@MainActivity, 0)) }
        // Kind 1 receives each zoom ratio the flow emits.
        lifecycleScope.launch { cameraDomainFacade.zoomFeature.zoomRatioFlow.collect(LensListCollector(this@MainActivity, 1)) }
        lifecycleScope.launch {
            val collector = LensListCollector(this@MainActivity, 2)
            // Null lenses are dropped before they reach the collector.
            cameraDomainFacade.zoomFeature.currentLensFlow.collect { lens -> if (lens != null) collector.emit(lens) }
        }
    }

    fun applyCameraMode(mode: Int) {
        // An index out of range becomes PHOTO, and the switch is ignored while recording or
        // switching.
        switchCaptureMode(CaptureMode.values().getOrElse(mode) { CaptureMode.PHOTO })
    }

    fun applyCameraSettings(settings: Any?) {
        // The argument is not read; only screenRotation reaches the camera.
        cameraApi?.onDeviceRotation(screenRotation)
    }

    // A remote key switches in one call; the switch button runs the same steps itself.
    fun switchCamera() {
        val api = cameraApi ?: return
        switchCamera(api.isFrontFacing(), captureMode)
        // Zoom goes back to 1.0 before the camera is asked to switch.
        resetZoom()
        api.switchCamera()
    }

    // Readies the screen for a switch of the facing, which the caller then asks the camera for.
    fun switchCamera(toFront: Boolean, mode: CaptureMode) {
        // Stays set until refreshCameraUi runs once the camera reports the switch.
        isSwitching = true
        RenderRegistry.logger.debug("switchCamera front=$toFront mode=$mode")
        // Focus lock and focus state do not carry over to the other camera.
        focusLocked = false
        focusState = FocusState.IDLE
        cameraApi?.setSwitchInProgress(true)
    }

    fun resetZoom() {
        // Goes through the zoom feature, so zoomRatioFlow and its collectors follow.
        cameraDomainFacade.zoomFeature.setZoomRatio(1.0f)
    }

    fun refreshZoomControls() {
        // Redraws from the flow's current value, with null as the second argument.
        binding.multiLensZoomView.updateCurrentZoom(cameraDomainFacade.zoomFeature.zoomRatioFlow.value, null)
    }

    fun multiLensZoomTask(lenses: List<*>) {
        // Only logs the lens count.
        RenderRegistry.logger.debug("multi-lens zoom ready with ${lenses.size} lenses")
    }

    // A recording the camera reports marks the screen as recording; one still starting (the camera
    // reports it only once it has begun) keeps the state the record button set.
    fun refreshRecordingState() {
        // Returns when there is no camera or it reports no recording, leaving the current flags
        // untouched.
        if (cameraApi?.isRecording() != true) return
        isRecording = true
        isBusy = true
    }

    fun resumePreviewUi() {
        // Undoes the alpha change of a shutter effect and hides the no-preview tip.
        binding.previewView.alpha = 1f
        binding.llNoPreviewTip.isVisible = false
    }

    fun resetRecordingState() {
        isRecording = false
        isBusy = false
        isRecordingStarting = false
        isStoppingRecording = false
        // The grid feature is told as well, as startRecordingDirectly does.
        cameraDomainFacade.gridFeature.isRecording = false
        showRecordingUi(false)
    }

    fun runOnMainThread(action: () -> Unit) = runOnUiThread(action)

    fun postAction(action: () -> Any?) {
        // The action's result is discarded.
        mainHandler.post { action() }
    }

    fun updateCaptureUi() {
        // Recording locks the switch, album and filter buttons; only the capture lock also
        // disables the shutter.
        val locked = isCaptureUiLocked || isRecording
        binding.ivSwitchCamera.isEnabled = !locked
        binding.ivAlbum.isEnabled = !locked
        binding.ivFilter.isEnabled = !locked
        binding.ivTakePic.isEnabled = !isCaptureUiLocked
    }

    // ---- capture modes ----
    fun switchCaptureMode(mode: CaptureMode) {
        // Ignored, with no message, while recording or switching facing.
        if (isRecording || isSwitching) return
        captureMode = mode
        currentMode = mode
        // Persisted so that initView restores it on the next launch.
        MmkvHolder.mmkv.encode("capture_mode", mode.ordinal)
        cameraSettings.currentMode = mode.ordinal
        cameraSettings.videoMode = mode == CaptureMode.VIDEO
        // The ratio slots are bound again, to photo or video kinds, for the new mode.
        setRatioListeners()
        updateModeIndicators()
        updateLivePhotoButton()
        syncLivePhotoPreRoll(false)
        updateTimerIcon()
        // The camera is told last, after the screen state is in place.
        cameraApi?.setVideoMode(mode == CaptureMode.VIDEO)
    }

    fun updateModeIndicators() {
        val selected = ContextCompat.getColor(this, R.color.white)
        val idle = ContextCompat.getColor(this, R.color.white_70)
        // LIVE keeps the photo shutter visible; resolution and frame rate show only in VIDEO.
        binding.tvModePhoto.setTextColor(if (captureMode == CaptureMode.PHOTO) selected else idle)
        binding.tvModeVideo.setTextColor(if (captureMode == CaptureMode.VIDEO) selected else idle)
        binding.tvModeLive.setTextColor(if (captureMode == CaptureMode.LIVE) selected else idle)
        binding.ivTakePic.isVisible = captureMode != CaptureMode.VIDEO
        binding.ivRecordVideo.isVisible = captureMode == CaptureMode.VIDEO
        binding.llResolutionFps.isVisible = captureMode == CaptureMode.VIDEO
    }

    fun highlightCaptureMode(mode: CaptureMode) {
        // The sector shows as selected only for VIDEO.
        binding.ivModeSectorPopup.isSelected = mode == CaptureMode.VIDEO
    }

    fun showModeSector(mode: CaptureMode) {
        // Does not set isModeSectorVisible or show the overlay; it only highlights the mode and
        // shows the container.
        hoveredCaptureMode = mode
        highlightCaptureMode(mode)
        binding.modeSectorPopupContainer.isVisible = true
    }

    fun hideModeSectorPopup() {
        isModeSectorVisible = false
        hoveredCaptureMode = null
        binding.modeSectorPopupOverlay.isVisible = false
        binding.modeSectorPopupContainer.isVisible = false
    }

    fun closePanel() {
        isPanelOpen = false
        closeSettingsPanel()
    }

    fun closeMenu() {
        isMenuOpen = false
    }

    fun dismissPopup() {
        popupView?.dismiss()
        popupView = null
    }

    // The ratio views are the five slots: photo slots in photo mode (1-5), video slots otherwise.
    private fun setRatioListeners() {
        // Video mode gives kinds 17 to 21 and photo mode 1 to 5; for example, ivRatio11 at index 2
        // gets kind 19 in video.
        val base = if (captureMode == CaptureMode.VIDEO) 17 else 1
        listOf(binding.ivRatio34, binding.ivRatio916, binding.ivRatio11, binding.ivRatio35, binding.ivRatioMovie)
            .forEachIndexed { index, view -> view.setOnClickListener(MainActivityClickListener(this, base + index)) }
    }

    fun setModeIndex(index: Int) {
        // Writes photoRatioType whatever the current mode is.
        modeIndex = index
        MmkvHolder.mmkv.encode("photoRatioType", index)
    }

    fun selectMode(index: Int, animate: Boolean) {
        modeIndex = index
        val views = listOf(binding.ivRatio34, binding.ivRatio916, binding.ivRatio11, binding.ivRatio35, binding.ivRatioMovie)
        // Only the view at index is marked selected; an index outside 0 to 4 leaves none selected.
        views.forEachIndexed { i, view -> view.isSelected = i == index }
        if (captureMode == CaptureMode.VIDEO) {
            // The video path writes videoRatioType and applies it; the photo path sets
            // cameraSettings but does not write photoRatioType.
            setVideoRatio(index)
        } else {
            cameraSettings.setRatioType(index)
            // An animated change goes through setAspectRatio in a coroutine, while an instant one
            // applies to the layout and the camera.
            if (animate) lifecycleScope.launch { setAspectRatio(index) } else applyAspectRatio(index, true)
        }
    }

    fun setVideoRatio(ratioType: Int) {
        // Persisted for initView, which reads videoRatioType when restoring in video mode.
        MmkvHolder.mmkv.encode("videoRatioType", ratioType)
        applyAspectRatio(ratioType, true)
    }

    fun changePhotoRatio(ratioType: Int, applyAndroidRatio: Boolean) {
        cameraSettings.setRatioType(ratioType)
        MmkvHolder.mmkv.encode("photoRatioType", ratioType)
        applyAspectRatio(ratioType, applyAndroidRatio)
    }

    fun applyAspectRatio(ratioType: Int, applyAndroidRatio: Boolean) {
        updateRatioLayout(ratioType)
        // With false, only the layout changes and the camera keeps its ratio.
        if (applyAndroidRatio) cameraApi?.setPhotoRatioType(ratioType)
    }

    fun updateRatioLayout(ratioType: Int) {
        // Slots in the order of the ratio views: 3:4, 9:16, 1:1, 3:5 and the 2.39:1 movie frame.
        when (ratioType) {
            // Any type outside 1 to 4, such as 0 or -1, falls to the 3:4 frame.
            1 -> binding.aspectRatioFrameLayout.setAspectRatio(9, 16)
            2 -> binding.aspectRatioFrameLayout.setAspectRatio(1, 1)
            3 -> binding.aspectRatioFrameLayout.setAspectRatio(3, 5)
            4 -> binding.aspectRatioFrameLayout.setAspectRatio(100, 239)
            else -> binding.aspectRatioFrameLayout.setAspectRatio(3, 4)
        }
    }

    // ---- settings panel ----
    fun openSettingsPanel() = MainActivityClickListener(this, 9).onClick(binding.ivSetting)

    fun closeSettingsPanel() {
        // The flag is cleared before restoreLevelIndicator, which needs it false to show the level
        // again.
        isSettingsOpen = false
        binding.settingsPanelOverlay.visibility = View.GONE
        binding.settingsPanelContainer.visibility = View.GONE
        restoreLevelIndicator()
        updateSettingIcon()
    }

    fun closePanels() {
        // Only open panels are closed, so their close side effects do not run needlessly.
        if (isSettingsOpen) closeSettingsPanel()
        if (isFilterOpen) closeFilterPopup()
        if (isModeSectorVisible) hideModeSectorPopup()
    }

    fun dismissPopups() {
        closePanels()
        // The light and other popups go after the panels; popupView is left alone.
        currentPopup?.dismiss()
        currentPopup = null
    }

    fun handleCloseClick() {
        // The light tip is hidden along with the panels.
        binding.ivFlashlightBtnTip.isVisible = false
        closePanels()
    }

    private fun restoreLevelIndicator() {
        // For example, with both settings and filter open, closing settings leaves the level
        // hidden until the filter closes too.
        if (levelWasVisible && !isSettingsOpen && !isFilterOpen) {
            levelWasVisible = false
            binding.levelIndicator.setForceHidden(false)
        }
    }

    fun logButtonClick(entry: String) {
        // Sent as a one-entry map keyed entry.
        analytics.trackButtonClick(mapOf<String, Any?>("entry" to entry))
    }

    fun updateSettingIcon() {
        // Selected exactly while the settings panel is open.
        binding.ivSetting.isSelected = isSettingsOpen
    }

    fun updateFlashIcon() {
        // Any mode other than ON or AUTO shows the off icon.
        binding.ivFlash.setImageResource(
            when (flashMode) {
                com.melravel.reefcolor.camera.CameraApi.FlashMode.ON -> R.mipmap.ic_flash_mode_on
                com.melravel.reefcolor.camera.CameraApi.FlashMode.AUTO -> R.mipmap.ic_flash_mode_auto
                else -> R.mipmap.ic_flash_mode_off
            }
        )
    }

    fun setFlashButtonEnabled(enabled: Boolean) {
        binding.llFlash.isEnabled = enabled
    }

    fun updateTimerIcon() {
        // For example, timer_mode 3 shows 3s with the icon selected, and 0 shows OFF. The timer is
        // enabled only in PHOTO, so LIVE and VIDEO disable it.
        val timerMode = MmkvHolder.mmkv.getInt("timer_mode", 0)
        binding.ivTimer.isSelected = timerMode != 0
        binding.tvTimer.text = if (timerMode == 0) "OFF" else "${timerMode}s"
        binding.llTimer.isEnabled = captureMode == CaptureMode.PHOTO
    }

    fun setGridVisible(gridType: Int) {
        // Only grid type 1 shows the grid.
        binding.gridView.isVisible = gridType == 1
    }

    fun refreshVideoQuality() {
        // Quality 1 reads as 4K, and any other value as 1080P.
        binding.tvResolution.text = if (CameraSettings.getVideoQuality() == 1) "4K" else "1080P"
        binding.tvFps.text = CameraSettings.getVideoFrameRate().toString()
    }

    fun checkGuard(action: String): Boolean {
        // Refuses while recording, while switching, or with no camera, and logs the refusal.
        val allowed = !isRecording && !isSwitching && cameraApi != null
        if (!allowed) RenderRegistry.logger.debug("$action ignored: camera busy")
        return allowed
    }

    /**
     * True while recording or while the capture lock is on.
     */
    fun isLocked(): Boolean = isRecording || isCaptureUiLocked

    fun canRunTimer(name: String): Boolean {
        // Blocks timers once the activity is finishing or destroyed.
        val ok = !isFinishing && !isDestroyed
        if (!ok) RenderRegistry.logger.debug("$name skipped: activity finishing")
        return ok
    }

    fun recordUserAction(source: String) {
        RenderRegistry.logger.debug("user action: $source")
        // Any user action restarts the 3 s auto-hide.
        restartAutoHideTimer(false)
    }

    // Hides the focus and exposure UI after 3 s of no input, or at once with forceHide.
    @JvmOverloads
    fun restartAutoHideTimer(forceHide: Boolean = false) {
        // Only the last posted task is removed, so the newest restart decides when hiding runs.
        autoHideTimer?.let { mainHandler.removeCallbacks(it) }
        val task = AutoHideRunnable(this, 6)
        // The same task is stored under all three names.
        autoHideTimer = task
        autoHideRunnable = task
        focusHideRunnable = task
        // forceHide still waits 1000 ms rather than running at once; otherwise the delay is 3000
        // ms.
        mainHandler.postDelayed(task, if (forceHide) 1000L else 3000L)
    }

    // ---- focus and exposure ----
    fun hasFocusPoint(): Boolean = focusX != null && focusY != null

    fun hideFocusAndExposureUI() {
        // A locked focus keeps the circle and the seekbar on screen.
        if (focusLocked) return
        binding.focusCircle.visibility = View.GONE
        binding.exposureSeekbar.visibility = View.GONE
    }

    fun resetFocusToCenter() {
        // For example, a 1080 by 1440 frame focuses at 540, 720, and a centre focus places the
        // circle without animation.
        val width = binding.aspectRatioFrameLayout.width
        val height = binding.aspectRatioFrameLayout.height
        handleFocusAndExposureAtPoint(width / 2f, height / 2f, width, height, true)
    }

    fun resetFocusArea() {
        focusX = null
        focusY = null
        hideFocusAndExposureUI()
    }

    fun handleFocusAndExposureAtPoint(x: Float, y: Float, width: Int, height: Int, isCenter: Boolean) {
        focusX = x
        focusY = y
        // Taps animate the circle; a centre reset does not.
        positionFocusView(x, y, !isCenter)
        binding.focusCircle.setImageResource(R.drawable.ic_focus)
        // Focus and metering always use the preview view and pass true for the keep flag.
        cameraApi?.focusAndMeteringAtPoint(x, y, width, height, true, binding.previewView)
        // AutoHideRunnable kind 0 runs on the UI thread before the auto-hide timer restarts.
        runOnUiThread(AutoHideRunnable(this, 0))
        restartAutoHideTimer(false)
    }

    fun positionFocusView(x: Float, y: Float, animated: Boolean) {
        val view = binding.focusCircle
        // A circle not yet measured has width 0; for an animated placement the retry runs after
        // layout via post, while an unanimated one goes on with zero offsets.
        if (view.width == 0 && animated) {
            view.post(FocusRetryRunnable(this, x, y, false))
            return
        }
        // Centres the circle on the point; for example, x 540 with width 80 places it at 500.
        view.x = x - view.width / 2f
        view.y = y - view.height / 2f
        view.visibility = View.VISIBLE
        binding.exposureSeekbar.visibility = View.VISIBLE
        updateExposureSeekbarPosition(x, y)
    }

    // Inverse of ExposureSeekBarListener's mapping: 0 is progress 50, the range ends are 0 and 100.
    fun exposureToProgress(value: Int): Int {
        // Reads parameterController directly, so it must be initialised first.
        val (min, max) = parameterController.cameraApi.getExposureCompensationRange()
        return when {
            // The arithmetic is integer. With range -12 to 12, value -6 gives 50 - (-300 / -12) =
            // 25, and 6 gives 75; value -1 gives 50 - 4 = 46, because -50 / -12 truncates to 4.
            // Values past the range clamp, so 18 gives 125 and then 100.
            value < 0 && min < 0 -> 50 - value * 50 / min
            value > 0 && max > 0 -> 50 + value * 50 / max
            else -> 50
        }.coerceIn(0, 100)
    }

    fun updateExposureSeekbarPosition(centerX: Float, centerY: Float) {
        val seekbar = binding.exposureSeekbar
        // The seekbar sits just right of the focus circle, centred vertically on the point.
        seekbar.x = centerX + binding.focusCircle.width / 2f
        seekbar.y = centerY - seekbar.height / 2f
    }

    fun startAutoFocus() {
        // Hands focus back to the camera's auto mode; the lock flags here are not touched.
        cameraApi?.resetFocusToAuto()
    }

    fun setFocusLock(locked: Boolean) {
        // The field changes before the UI, so the UI reflects the new state.
        focusLocked = locked
        updateFocusLockUi(locked)
    }

    fun updateFocusLockUi(locked: Boolean) {
        binding.focusCircle.setImageResource(if (locked) R.drawable.ic_focus_lock else R.drawable.ic_focus)
        setFocusLockIndicatorVisible(locked)
    }

    fun setFocusLockIndicatorVisible(visible: Boolean) {
        // The activated state shows the lock; hiding does not force the circle's visibility off.
        binding.focusCircle.isActivated = visible
        if (visible) binding.focusCircle.visibility = View.VISIBLE
    }

    fun showUnlockHint() {
        // Shows the plain focus icon without the lock indicator, leaving focusLocked as it is.
        binding.focusCircle.setImageResource(R.drawable.ic_focus)
        setFocusLockIndicatorVisible(false)
    }

    fun isAboveTakePicButton(y: Float, inContainer: Boolean): Boolean {
        val location = IntArray(2)
        binding.ivTakePic.getLocationInWindow(location)
        val offset = if (inContainer) binding.aspectRatioFrameLayout.top else 0
        // When y is in container coordinates, the container's top converts it to window space. For
        // example, y 900 with top 200 is 1100, which is above a shutter at 1600.
        return y + offset < location[1]
    }

    // Returns true when the tap fell below the preview and took a photo.
    fun handleContainerTap(y: Float, fromPreview: Boolean): Boolean {
        // While the mode sector shows, a tap only closes it; otherwise an open settings panel is
        // closed.
        if (isModeSectorVisible) {
            hideModeSectorPopup()
            return false
        }
        if (isSettingsOpen) closeSettingsPanel()
        return false
    }

    fun isManualControlActive(): Boolean =
        ::parameterController.isInitialized && (!parameterController.isAutoIso() || !parameterController.isAutoShutter())

    fun isManualExposureEnabled(): Boolean = ::parameterController.isInitialized && !parameterController.isAutoShutter()

    /**
     * Exposure drags work only in full auto with neither the settings nor the filter panel open.
     */
    fun isExposureGestureAvailable(): Boolean = !isManualControlActive() && !isSettingsOpen && !isFilterOpen

    fun onExposureGestureActivated() {
        // Both flags let the focus handling skip its UI right after an exposure change.
        hasRecentExposureAdjustment = true
        skipFocusUiAfterExposure = true
        binding.exposureSeekbar.visibility = View.VISIBLE
    }

    fun notifyExposureChanged(source: String) {
        // The same flag as a gesture sets, so a change from any source counts as recent.
        hasRecentExposureAdjustment = true
        refreshExposureUi()
        RenderRegistry.logger.debug("exposure changed by $source")
    }

    fun refreshExposureUi() {
        // Only shows the seekbar; it does not move it.
        binding.exposureSeekbar.visibility = View.VISIBLE
    }

    // Set while the exposure seekbar is moved to the camera's value.
    var isSyncingExposureSeekbar = false

    fun switchToAutoExposure() {
        // Does nothing before the controller exists.
        if (::parameterController.isInitialized) parameterController.resetAutoExposure()
    }

    fun resetManualParameters() {
        // Manual focus ends and the parameter panel closes before exposure returns to auto.
        manualFocusMode = false
        parameterUiHelper?.closeParameterPanel()
        switchToAutoExposure()
    }

    fun refreshParameterLabels() {
        // Does nothing until the parameter UI helper exists.
        parameterUiHelper?.syncCurrentParameters()
    }

    fun cancelLongPress() {
        // The runnable is removed only when a handler is set, but the slot is always cleared.
        longPressRunnable?.let { longPressHandler?.removeCallbacks(it) }
        longPressRunnable = null
    }

    // ---- capture ----
    fun prepareForCapture() {
        // Captures start with all panels and the mode sector closed.
        closePanels()
    }

    fun executePhotoCapture(action: () -> Unit) {
        // The sound plays before the capture job is launched.
        shutterSoundPlayer?.playShutterSound()
        lifecycleScope.executePhotoCapture(this, action)
    }

    // Kind 11 captures with the flash result callback, the else kind without.
    fun takePhotoWithFlash() {
        // Uses MainActionLambda kind 11.
        MainActionLambda(this, 11)()
    }

    fun playShutterBlackEffect(onEnd: () -> Unit) {
        binding.previewView.alpha = 1f
        // An 80 ms fade to transparent, after which alpha returns to 1 and onEnd runs.
        binding.previewView.animate().alpha(0f).setDuration(80L).withEndAction {
            binding.previewView.alpha = 1f
            onEnd()
        }
        // Kind 12 runs at once, without waiting for the fade.
        MainActionLambda(this, 12)()
    }

    fun cancelCaptureTimer() {
        // Cancels the timer and hides the countdown digits with it.
        captureTimer?.cancel()
        isCountdownRunning = false
        binding.tvCountdown.isVisible = false
    }

    fun resetCaptureState() {
        // Posts to the UI thread, so capture callbacks on any thread can call it.
        runOnUiThread {
            isCapturing = false
            captureRequested = false
            isCountdownRunning = false
            isCaptureUiLocked = false
            binding.tvCountdown.isVisible = false
            // The light entry is left out of this list, so checkFlashDevices decides its
            // visibility.
            listOf(binding.ivSwitchCamera, binding.ivAlbum, binding.ivFilter, binding.ivParamSetting, binding.ivSetting,
                binding.multiLensZoomView, binding.lvAddEquipment, binding.cameraSettingContainer,
                binding.ivReduction).forEach { it.visibility = View.VISIBLE }
            checkFlashDevices() // the light entry comes back only with a light connected
            updateCaptureUi()
        }
    }

    // ---- live photo ----
    fun supportsLivePhoto(): Boolean = cameraApi?.isSupported() == true

    fun updateLivePhotoButton() {
        binding.llLivePhotoToggle.isSelected = livePhotoEnabled
        // Shown only behind the experiment flag and in PHOTO mode; LIVE hides it.
        binding.llLivePhotoToggle.isVisible = ExperimentFlagsKt.isEnabled() && captureMode == CaptureMode.PHOTO
    }

    // Live photo is on in live mode, or in photo mode with the home toggle, behind the brand gate.
    fun isLivePhotoOn(): Boolean =
        ExperimentFlagsKt.isEnabled() && (captureMode == CaptureMode.LIVE || captureMode == CaptureMode.PHOTO && livePhotoEnabled)

    // Once the camera is set up, the pre-roll records while live photo is on, so that a live photo's
    // clip begins before the shutter, and is stopped while it is off.
    fun syncLivePhotoPreRoll(restartAllowed: Boolean) {
        // Before the camera is set up, nothing is started or stopped.
        if (parameterUiHelper == null) return
        val preRoll = cameraDomainFacade.recordFeature.livePhotoConfig
        if (isLivePhotoOn()) preRoll.prepare(currentRotation, this, restartAllowed) else preRoll.stopAndCleanup()
    }

    // The preview is rebound so the bound use cases follow the live photo toggle.
    fun startLivePhoto() {
        // Rebinds first and then starts the pre-roll; stopLivePhoto stops the pre-roll before it
        // rebinds.
        cameraApi?.restartPreview()
        syncLivePhotoPreRoll(false)
    }

    fun stopLivePhoto() {
        syncLivePhotoPreRoll(false)
        cameraApi?.restartPreview()
    }

    fun setLivePhotoProcessing(processing: Boolean) {
        // The overlay and the loader switch together.
        binding.livePhotoProcessingOverlay.isVisible = processing
        binding.livePhotoCaptureLoading.isVisible = processing
        // A capture ends the pre-roll's segment (a post-roll one its recorder): once it is over, the pre-roll starts again.
        if (!processing) lifecycleScope.launch {
            // The restart waits for the cleanup to finish, then prepares again with the restart
            // flag on.
            cameraDomainFacade.recordFeature.livePhotoConfig.stopAndCleanupAwait()
            syncLivePhotoPreRoll(true)
        }
    }

    /**
     * Saving results go to MainActivityCallback kinds 4 and 5.
     */
    fun onLivePhotoSaved(result: Any?) = MainActivityCallback(this, 4)(result)

    fun onLivePhotoSaveFailed(error: Any?) = MainActivityCallback(this, 5)(error)

    fun finishLivePhotoCapture() {
        // The processing overlay clears and the pre-roll restart begins before the capture flag
        // drops.
        setLivePhotoProcessing(false)
        isLivePhotoCapturing = false
    }

    // ---- recording ----
    fun onRecordClicked() = MainActivityClickListener(this, 27).onClick(binding.ivRecordVideo)

    // Both permissions are granted here; isRecordingAfterPermission tells whether a prompt came first.
    fun startRecordingAfterPermission() {
        // The pending flags clear only after the start attempt has returned.
        startRecordingDirectly()
        isRecordingAfterPermission = false
        isPermissionPending = false
    }

    fun startRecordingDirectly() {
        // Set for the span of the start call, so other code can tell a start is under way.
        isRecordingStarting = true
        try {
            cameraApi?.startRecording()
        } catch (e: Exception) {
            // The camera has told its listener (onVideoRecordingError), which resets the state.
            RenderRegistry.logger.error("startRecording failed: ${e.message}")
            isRecordingStarting = false
            return
        }
        // Reached only when the start did not throw; from here the screen shows recording.
        isRecording = true
        isBusy = true
        cameraDomainFacade.gridFeature.isRecording = true
        cameraDomainFacade.cameraController.livePhotoSession.reset() // the use case's file is the video's
        isRecordingStarting = false
        // The time counter and its text start again at zero for each recording.
        recordingTimeUpdateCount = 0
        binding.tvRecordingTime.text = "00:00"
        showRecordingUi(true)
    }

    fun toggleRecording() {
        // Chooses the action from isRecording alone.
        if (isRecording) stopRecording() else startRecordingDirectly()
    }

    // The stop waits for the recording's finalize, which CameraX delivers on the UI thread, so it
    // runs off it; its callback comes back to the UI thread. A stop already under way is not repeated.
    @JvmOverloads
    fun stopRecording(onStopped: (() -> Unit)? = null) {
        // A second call during a stop returns at once and its onStopped is never called.
        if (isStoppingRecording) return
        isStoppingRecording = true
        // A new thread is started for each stop.
        thread { stopRecordingInternal {
            // The flags clear only once the stop finishes, so isExposureBlocked holds until then.
            isRecording = false
            isBusy = false
            isStoppingRecording = false
            showRecordingUi(false)
            onStopped?.invoke()
        } }
    }

    /**
     * An alias for stopRecording with a callback.
     */
    fun stopRecordingAndSave(onSaved: (() -> Unit)?) = stopRecording(onSaved)

    fun showRecordingUi(recording: Boolean) {
        binding.ivRecordVideo.isSelected = recording
        binding.ivVideoPause.isVisible = recording
        // The pause icon returns to not paused on every show or hide.
        binding.ivVideoPause.isSelected = false
        binding.ivVideoScreenshot.isVisible = recording
        binding.tvRecordingTime.isVisible = recording
        updateCaptureUi()
    }

    // The pause button (MainActivityClickListener kind 24): its icon, then the camera paused or resumed.
    fun setRecordingUi(paused: Boolean) {
        // Only the icon changes; setRecordingLocked pauses or resumes the camera.
        binding.ivVideoPause.isSelected = paused
    }

    fun setRecordingLocked(paused: Boolean) {
        if (paused) cameraApi?.pauseRecording() else cameraApi?.resumeRecording()
    }

    fun handleRecordedVideo(videoPath: String) {
        // The thumbnail is made in a coroutine, so the caller does not wait.
        lifecycleScope.launch { createThumbnailAfterRecording(videoPath) }
    }

    fun getVideoThumbnail(videoPath: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            // Takes a frame at time 0.
            retriever.getFrameAtTime(0)
        } catch (e: Exception) {
            // Any failure, such as a bad path, returns null.
            null
        } finally {
            // The retriever is released on every path.
            retriever.release()
        }
    }

    // A small copy of the captured image, at most 240 px on its longer side.
    fun getPhotoThumbnail(result: SaveCaptureResult): Bitmap? {
        // A bitmap in the result is used first; otherwise the file is decoded at one eighth size,
        // and null is returned when neither exists.
        val source = result.bitmap
            ?: result.outputFile?.let {
                android.graphics.BitmapFactory.decodeFile(it.absolutePath,
                    android.graphics.BitmapFactory.Options().apply { inSampleSize = 8 })
            }
            ?: return null
        // For example, a 4000 by 3000 file decodes at 500 by 375, the scale is 0.48, and the
        // result is 240 by 180. An image already 240 or less on its longer side is returned as is.
        val scale = 240f / maxOf(source.width, source.height)
        if (scale >= 1f) return source
        return Bitmap.createScaledBitmap(source, (source.width * scale).toInt(), (source.height * scale).toInt(), true)
    }

    fun saveThumbnailToCache(thumbnail: Bitmap) {
        // The folder is created if missing, and each save overwrites the same file.
        val dir = java.io.File(cacheDir, "thumbnails").apply { mkdirs() }
        java.io.File(dir, "last_photo_thumbnail.jpg").outputStream().use {
            // Stored as JPEG at quality 90.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Posted to the UI thread, so callers may run it off the main thread.
        runOnUiThread { updateThumbnail(thumbnail, false) }
    }

    fun showVideoProcessingReadySnackBar() {
        // Posted to the UI thread, so a background export can call it.
        runOnUiThread { binding.tooltipBubble.show(getString(R.string.video_export_success)) }
    }

    // ---- filters ----
    fun getFilterViewModel() = cameraDomainFacade.exposureFeature

    /**
     * Keeps the current strength and passes true for animate.
     */
    fun applyFilter(name: String) = applyFilter(name, filterStrength, true)

    fun applyFilter(name: String, strength: Float, animate: Boolean) {
        filterStrength = strength
        // The old job is handed to the new switch before the field is replaced.
        val previous = filterSwitchJob
        filterSwitchJob = lifecycleScope.launch { switchFilter(previous, name) }
    }

    fun applyFilterForMode(name: String, mode: CaptureMode, force: Boolean) {
        // Video goes through applyVideoFilter, and the other modes set the filter directory
        // directly.
        if (mode == CaptureMode.VIDEO) applyVideoFilter(name, mode, force)
        else glRender?.setFilterDir(name)
        // The switch (of the filter or the camera) stopped the pre-roll: it starts again, with the switch's restart flag.
        syncLivePhotoPreRoll(force)
    }

    fun applyVideoFilter(name: String, mode: CaptureMode, force: Boolean) {
        // Sets the filter directory on the renderer; the mode and force flag are not read here.
        glRender?.setFilterDir(name)
    }

    fun updateFilterForCamera(isFront: Boolean, strength: Float) {
        // Only the stored strength changes here.
        filterStrength = strength
    }

    // Opens the filter's intensity popup (its fitting list for a filter with frames).
    fun applyFilterIntensity(name: String) {
        // Any open intensity popup is dismissed first, so only one is ever open.
        closeFilterIntensityPopup()
        val popup = FilterIntensityPopup(this, cameraDomainFacade.previewController, name,
            MainActivityDispatcher(this, 2), { filterIntensityPopup = null }, MainActivityDispatcher(this, 3))
        filterIntensityPopup = popup
        popup.show()
    }

    fun applyFilterIntensity(name: String, intensity: Float) {
        filterStrength = intensity
        // Saved per filter under the key that onFilterChanged reads back.
        MmkvHolder.mmkv.encode("filter_intensity_$name", intensity)
        glRender?.setFilterDir(name)
    }

    fun closeFilterIntensityPopup() {
        // Dismisses the popup and drops the reference together.
        filterIntensityPopup?.dismiss()
        filterIntensityPopup = null
    }

    fun closeFilterPopup() {
        // The flag clears before restoreLevelIndicator, which needs it false.
        isFilterOpen = false
        filterPopup?.dismiss()
        restoreLevelIndicator()
    }

    // Runs right after the filter strip's choice, before switchFilter sets currentFilterName: the popup
    // already shows that choice on its tab, and handing it the previous name would undo it.
    fun refreshFilterUi() {
        // Refreshes the filter entry and its indicator from currentFilterName as it stands.
        refreshFilterEntry()
        refreshFilterIndicator()
    }

    fun refreshFilterEntry() {
        // Selected only for a non-empty filter name that is not the original.
        binding.ivFilter.isSelected = currentFilterName.isNotEmpty() && !FilterRegistry.isOriginal(currentFilterName)
    }

    fun refreshFilterIndicator() {
        // Shows the current filter's name in this text view.
        binding.tvDebugCommand.text = currentFilterName
    }

    fun refreshIntensityEntry() {
        // The popup is told the current filter, if it is open.
        filterSelectionPopup?.updateSelectedFilter(currentFilterName)
    }

    fun onFilterChanged(name: String) {
        // The saved strength wins; otherwise the registry's default for that filter is used.
        filterStrength = MmkvHolder.mmkv.getFloat("filter_intensity_$name", FilterRegistry.getIntensity(name))
    }

    fun syncPreviewStatusFeedback() {
        // With no filter set, nothing is shown.
        if (currentFilterName.isNotEmpty()) {
            binding.tooltipBubble.show(FilterRegistry.getDisplayName(this, currentFilterName))
        }
    }

    fun switchToNextFilter() = switchFilterBy(1)

    fun switchToPreviousFilter() = switchFilterBy(-1)

    private fun switchFilterBy(step: Int) {
        val names = FilterRegistry.getFilters().keys.toList()
        if (names.isEmpty()) return
        // Wraps at both ends. With 5 filters, next from index 4 goes to 0; when the current name
        // is not in the list, indexOf gives -1, so next gives 0 and previous gives 3.
        val index = (names.indexOf(currentFilterName) + step + names.size) % names.size
        applyFilter(names[index])
    }

    // ---- watermark ----
    fun isWatermarkManuallyEnabled(): Boolean = MmkvHolder.mmkv.decodeBool("watermark_manual_enabled", false)

    fun setWatermarkToggleState(enabled: Boolean) {
        // Only the entry's selected state changes here.
        binding.llFrameWatermark.isSelected = enabled
    }

    // ---- devices and lights ----
    fun showPopup(popup: BasePopupView) {
        // The previous popup is replaced without being dismissed.
        currentPopup = popup
        popup.show()
    }

    fun onLightSettingsDismissed() {
        // Closing the light settings refreshes the light device list.
        refreshLightDevices()
    }

    fun openAuraLightSettings(address: String?, fromButton: Boolean) {
        closePanels()
        // Panels close before the light settings popup opens.
        showPopup(LightSettingsPopup2(this, address, null))
    }

    // The zoom light is already connected when it is listed; its panel opens on request.
    fun connectDevice(address: String?, openSettings: Boolean) {
        // Does nothing without an address.
        if (address == null) return
        if (openSettings) openAuraLightSettings(address, false)
    }

    fun openFillLightControl(label: String, enabled: Boolean) {
        // The label is passed as the address argument.
        openAuraLightSettings(label, enabled)
    }

    fun getUserPreferences(): MainViewModel = viewModel

    // The connected flash and zoom fill lights, which the light entry opens.
    fun refreshLightDevices() {
        // The view model refreshes first, then the local list is rebuilt from its connected
        // lights.
        viewModel.refreshFlashLightDevices(MainViewModel.LightDeviceFilter.ALL)
        nearbyLightDevices.clear()
        nearbyLightDevices.addAll(viewModel.connectedLightDevices(MainViewModel.LightDeviceFilter.ALL))
    }

    fun checkFlashDevices(): Boolean {
        // The light entry shows exactly while lights are listed.
        val hasLights = nearbyLightDevices.isNotEmpty()
        setLightEntryVisibility(if (hasLights) View.VISIBLE else View.GONE)
        return hasLights
    }

    fun clearLightDeviceState() {
        // Only the list is cleared; the entry's visibility is left as it is.
        nearbyLightDevices.clear()
    }

    // The tip goes and comes with the entry; while the entry stays, a tip the user closed stays closed.
    fun setLightEntryVisibility(visibility: Int) {
        // The tip changes only when the entry switches between gone and not gone. For example, a
        // visible entry asked to stay VISIBLE leaves a closed tip closed, while GONE to VISIBLE
        // shows the tip.
        if (binding.flashlightBtn.isGone != (visibility == View.GONE)) binding.ivFlashlightBtnTip.visibility = visibility
        binding.flashlightBtn.visibility = visibility
    }

    fun setLoadingVisible(visible: Boolean) {
        // Only the loader is changed, not the processing overlay.
        binding.livePhotoCaptureLoading.isVisible = visible
    }

    fun applyDelayedUpdate() {
        // Refreshes the connection state.
        refreshConnectionState()
    }

    // Connected while the store holds a device; the reconnecting state after a disconnect ends here.
    fun refreshConnectionState() {
        // State 0 never sets the activated look.
        updatePairIcon(0, this, connectedDeviceStore.selectedDevice != null)
        checkFlashDevices()
    }

    // After a disconnect: the connection state, then the light devices and their popup (AutoHideRunnable 12).
    fun refreshDeviceStatus() {
        refreshConnectionState()
        // The light device refresh runs after the connection state, through AutoHideRunnable kind
        // 12.
        runOnUiThread(AutoHideRunnable(this, 12))
    }

    fun showConnectionState(connected: Boolean) {
        // The connection icon is selected exactly while connected.
        binding.ivConnectState.isSelected = connected
    }

    fun updateDeviceIcon(device: BluetoothDevice?) {
        showConnectionState(device != null)
    }

    fun startDeviceScan() {
        // Goes through the shared connection manager, which looks for devices already connected.
        GlobalDeviceConnectionManager.getInstance(this).detectAndConnectExistingDevices()
    }

    fun openDeviceInfo() {
        // Opens the device page.
        startActivity(Intent(this, com.melravel.reefcolor.ui.DevicePageActivity::class.java))
    }

    fun isFocusAllowed(device: BluetoothDevice): Boolean =
        MmkvHolder.mmkv.decodeBool("dial_adjust_exposure_when_focus_${device.address}", true) || !focusLocked

    fun handleRemoteSwitch(device: BluetoothDevice, next: Boolean) {
        val modes = CaptureMode.values()
        // Adding size minus 1 steps back one; with 3 modes, VIDEO's previous is PHOTO and LIVE's
        // next is PHOTO.
        val index = (captureMode.ordinal + if (next) 1 else modes.size - 1) % modes.size
        switchCaptureMode(modes[index])
    }

    fun handleDeviceKey(functionMode: Int, keyType: Any, value: Int?) {
        // Codes 0 to 3 press the shutter, move to the next filter, press record, or step the mode;
        // other codes are only logged.
        when (functionMode) {
            0 -> binding.ivTakePic.performClick()
            1 -> switchToNextFilter()
            2 -> binding.ivRecordVideo.performClick()
            // With no captureDevice, the whole call returns.
            3 -> handleRemoteSwitch(captureDevice ?: return, true)
            else -> RenderRegistry.logger.debug("device key $keyType mode $functionMode")
        }
    }

    /**
     * Clamps to 0..100; for example, 130 gives 100.
     */
    fun mapToLightFocalLength(cameraProgress: Int): Int = cameraProgress.coerceIn(0, 100)

    fun syncZoomLightFocalLength() {
        // Keeps the previous value when there is no camera or it gives null.
        focusProgress = cameraApi?.getFocusDistancePercent() ?: focusProgress
        // The light is synced in a coroutine, after this call returns.
        lifecycleScope.launch { syncZoomLightFocalLengthWithDelay() }
    }

    companion object {
        // Which sector of the mode popup a point falls in: left half video, right half photo.
        @JvmStatic
        fun captureModeAt(x: Float, y: Float, width: Int, height: Int): CaptureMode? {
            // Points outside the box, or a box with no size, give null.
            if (width <= 0 || height <= 0 || y < 0 || y > height || x < 0 || x > width) return null
            // For example, with width 400, x 150 gives VIDEO and x 200 gives PHOTO.
            return if (x < width / 2f) CaptureMode.VIDEO else CaptureMode.PHOTO
        }

        @JvmStatic
        fun isInPreviewArea(activity: MainActivity, event: MotionEvent?): Boolean {
            if (event == null) return false
            val preview = activity.binding.aspectRatioFrameLayout
            // The two negations cancel, so this is true only for a y inside the preview's height
            // and above the shutter.
            return event.y >= 0 && event.y <= preview.height && !activity.isAboveTakePicButton(event.y, true).not()
        }

        @JvmStatic
        // A filter tied to certain frames keeps its resolution: the filter is reapplied instead.
        fun isVideoResolutionSupported(activity: MainActivity): Boolean =
            FilterRegistry.hasRatioRestriction(activity.currentFilterName)

        @JvmStatic
        fun lockFocusAt(activity: MainActivity, x: Float, y: Float, width: Int, height: Int, padding: Int) {
            // Nothing happens while no camera exists.
            val api = activity.cameraApi ?: return
            // The circle moves, without animation, before the camera is asked.
            activity.positionFocusView(x, y, false)
            // On failure, the circle stays shown without the lock look and the state is left
            // unchanged.
            if (app.camera.lockExposureAndFocusAtPoint(api, x, y, width, height, false, activity.binding.previewView)) {
                activity.focusState = FocusState.AF_AE_LOCKED
                activity.setFocusLock(true)
            }
        }

        @JvmStatic
        fun openSettingsPanel(activity: MainActivity) = activity.openSettingsPanel()

        @JvmStatic
        fun groupLightDevices(devices: List<BluetoothDevice>): ArrayList<app.callbacks2.DeviceItem> {
            val items = ArrayList<app.callbacks2.DeviceItem>()
            for (device in devices) items.add(app.callbacks2.DeviceItem(device.name, device.address))
            return items
        }

        @JvmStatic
        fun connectedDevice(): BluetoothDevice? =
            GlobalDeviceConnectionManager.getInstance(App.appContext).getCurrentDevice()

        /**
         * An alias for connectedDevice.
         */
        @JvmStatic
        fun currentDevice(): BluetoothDevice? = connectedDevice()

        // The most recently recorded device of the screen's connectedDeviceStore.
        @JvmStatic
        fun getSelectedDevice(): app.callbacks2.DeviceItem? =
            GlobalDeviceConnectionManager.getInstance(App.appContext).deviceListener?.activity?.connectedDeviceStore?.selectedDevice?.device

        /**
         * The same mapping that groupLightDevices applies to each device.
         */
        @JvmStatic
        fun toLightDevice(device: BluetoothDevice) = app.callbacks2.DeviceItem(device.name, device.address)

        @JvmStatic
        fun refreshDeviceViews(activity: MainActivity) = activity.refreshConnectionState()

        @JvmStatic
        fun updatePairIcon(state: Int, activity: MainActivity, connected: Boolean) {
            activity.binding.ivConnectState.isSelected = connected
            activity.binding.ivConnectState.isActivated = state == 4
        }

        @JvmStatic
        fun updateWatermarkUIOnly(icon: ImageView, label: TextView, enabled: Boolean, primaryColor: Int, secondaryColor: Int) {
            // One colour serves both the icon tint and the label.
            val color = if (enabled) primaryColor else secondaryColor
            icon.setColorFilter(color)
            label.setTextColor(color)
        }
    }

    /** The capture countdown shown in tvCountdown; at zero it takes the photo. */
    inner class CaptureCountdown {
        /**
         * Does nothing until start2 sets it.
         */
        var onFinished: () -> Unit = {}

        /**
         * Each start2 replaces onFinished with a photo capture that has an empty action, which
         * also plays the shutter sound.
         */
        fun start2(seconds: Int) {
            start(seconds)
            onFinished = { executePhotoCapture { } }
        }

        fun start(seconds: Int) {
            binding.tvCountdown.isVisible = true
            // Cancelling first keeps a single countdown running.
            captureTimer?.cancel()
            // Ticks once a second for the given number of seconds.
            captureTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Rounds up; for example, 2,400 ms left shows 3.
                    binding.tvCountdown.text = ((millisUntilFinished + 999) / 1000).toString()
                }

                // Hides the digits and clears the running flag before the finish action runs.
                override fun onFinish() {
                    binding.tvCountdown.isVisible = false
                    isCountdownRunning = false
                    onFinished()
                }
            }.start()
        }
    }
}
