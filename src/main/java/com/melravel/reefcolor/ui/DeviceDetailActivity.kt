/*
 * Shows a device's detail screen: it reads the device's firmware version, offers the device's
 * setting entries and starts firmware updates. initView takes the DeviceInfo from the intent,
 * resets the OTA controller and gets the version either by a direct query through DeviceOtaManager
 * or by going through connectDevice. applyFirmwareVersion then shows that version and asks the
 * view model for the matching firmware record. Each record the view model publishes reaches the
 * firmwareInfo observers set in initData, which can open DeviceUpdatePop by themselves when the
 * screen was started for an update. The loading popup stays up until a version is applied or one
 * of the lookups fails.
 */
package com.melravel.reefcolor.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.melravel.reefcolor.MainActivity
import com.melravel.reefcolor.R
import com.melravel.reefcolor.databinding.DeviceDetailActivityBinding
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.DeviceInfo
import com.melravel.reefcolor.utils.DeviceOtaManager
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import dagger.hilt.android.AndroidEntryPoint
import app.device.DeviceRegistry as DeviceStore
import app.device.AppUtils.Companion.getDeviceIconRes as deviceIconRes
import app.device.MediaImageUtils.findBluetoothDevice
import app.device.MediaImageUtils.isZytcnEnvironment as isDemoEnvironment
import app.callbacks2.ClickHandler
import app.logging.RenderRegistry.logError
import app.device.AppUtils.Companion.showInfoToastRes
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.RenderRegistry
import app.ota2.DeviceInfo2
import app.ota2.WsOtaController
import com.lxj.xpopup.core.PopupInfo

@AndroidEntryPoint
class DeviceDetailActivity :
    Hilt_DeviceDetailActivity<DeviceDetailActivityBinding>() {

    @Inject
    lateinit var firmwareVersionManager: FirmwareVersionManager

    /**
     * Built lazily on first use from DeviceActionFunction and cast to OtaController; the same
     * instance serves connecting, status reads and release in onDestroy.
     */
    private val controller by lazy { DeviceActionFunction(this, 0)() as app.ota2.OtaController }
    val viewModel: DeviceInfoModel by viewModels()

    var deviceInfo: DeviceInfo? = null
    /**
     * Empty until applyFirmwareVersion stores the version read from the device; showFirmwareUpdate
     * passes it as the current version, so a popup opened before that gets an empty one.
     */
    var currentFirmwareVersion: String = ""
    var deviceAddress: String = ""
    var deviceName: String? = null


    /**
     * Read from the from_device_page extra; when false, every entry row and the upgrade button
     * only show the connect-bluetooth tip. start sets it to the opposite of needConnect.
     */
    @JvmField
    var fromDevicePage: Boolean = true


    override val isWebViewActivity: Boolean
        get() = true

    override fun initData() {
        val autoTriggerUpgrade = intent.getBooleanExtra("auto_trigger_upgrade", false)
        fromDevicePage = intent.getBooleanExtra("from_device_page", true)

        // Runs on every value the view model publishes, so each firmware record that arrives while
        // auto_trigger_upgrade is set opens the update popup again; the hop to IO only leads back
        // to Main in initData1.
        viewModel.firmwareInfo.observe(this) {
            if (autoTriggerUpgrade) {
                lifecycleScope.launch(Dispatchers.IO) {
                    initData1()
                }
            }
        }
        // The check's answer: its download url (kept in deviceAddress), notes page, the seen
        // version and the upgrade entry. The forced start is the observer's above.
        viewModel.firmwareInfo.observe(this) { FirmwareUpdateHandler(0, this, false)(it) }

    }

    // The update started for the caller (auto_trigger_upgrade) once the check has answered.
    suspend fun initData1() {
        withContext(Dispatchers.Main) {
            showFirmwareUpdate(true)
        }
    }

    @SuppressLint("MissingPermission")
    override fun initView() {
        // Dismissed when the version is applied, when its query fails or when no bluetooth device is found.
        getLoadingPopup().show()

        // Without the extra, deviceInfo stays null, deviceAddress becomes empty and the whole
        // device block below is skipped, so no version lookup starts.
        deviceInfo = intent.getParcelableExtra("device_info")
        deviceName = deviceInfo?.name
        deviceAddress = deviceInfo?.address ?: ""
        if (deviceInfo != null) {
            // 重置 controller
            controller.disconnect()
            // Disconnecting first drops any earlier connection before the callback adapter for
            // this screen is attached.
            controller.setCallback(OtaCallbackAdapter(this@DeviceDetailActivity))

            try {
                // checkFirmwareVersion only launches a coroutine, so this catch sees exceptions
                // raised while launching it, not those thrown later inside it.
                checkFirmwareVersion()
            } catch (e: Exception) {
                e.printStackTrace()
                logError("固件读取或传输异常: ${e.message}")
            }

            // The !! holds because this runs inside the null check; title is a string resource id
            // passed to getString.
            getViewBinding().tvTitle.text = getString(deviceInfo!!.title)

            // 设备图标
            deviceInfo?.let {
                getViewBinding().ivIcon.setImageResource(deviceIconRes(it, 6))
            }

            val info = deviceInfo
            // Only devices flagged supportsMultiImageSwitch get the image-switch row; its handler
            // receives the device and this activity.
            if (info != null && info.supportsMultiImageSwitch) {
                getViewBinding().switchDeviceImageLl.visibility = View.VISIBLE
                getViewBinding().switchDeviceImageLl.setOnClickListener(ClickHandler(5, info, this))
            }
        }


        getViewBinding().ivBack.setOnClickListener { DeviceDetailCloseAction(true, this).invoke() }

        getViewBinding().tutorialBeginnersLl.setOnClickListener {
            if (fromDevicePage) {
                val deviceName = deviceName ?: return@setOnClickListener
                // The route lookup gives the text "null" when there is none, and that case, like a
                // missing name, leaves the click doing nothing; the route itself is not passed on,
                // only the clicked view with action code 2.
                DeviceStore.getFirmwareRoute(deviceName).takeIf { it != "null" }?.let { route ->
                    DeviceDetailClickListener(this@DeviceDetailActivity, 2).onClick(it)
                }
            } else {
                showDialogTips()
            }
        }

        // Each row below is shown only when DeviceStore puts this identity in its group; the rows
        // differ only in the action code handed to DeviceDetailClickListener, 3 to 6.
        val identity = toDeviceIdentity(deviceInfo)

        // Pro Grip 轮子功能
        if (DeviceStore.isProGrip(identity)) {
            val style = DeviceStore.getStyle(identity)
            getViewBinding().wheelFunctionLl.visibility = View.VISIBLE
            getViewBinding().txtWheelFunction.text = getString(style.detailWheelFunctionTitleRes)
            getViewBinding().wheelFunctionLl.setOnClickListener {
                if (fromDevicePage) {
                    DeviceDetailClickListener(this, 3).onClick(it)
                } else {
                    showDialogTips()
                }
            }
        }

        // Master Grip FN 键
        if (DeviceStore.isMasterGrip(identity)) {
            getViewBinding().fnKeyLl.visibility = View.VISIBLE
            getViewBinding().fnKeyLl.setOnClickListener {
                if (fromDevicePage) {
                    DeviceDetailClickListener(this@DeviceDetailActivity, 4).onClick(it)
                } else {
                    showDialogTips()
                }
            }
        }

        // Extended Master wake-up setup
        if (DeviceStore.isExtendedMaster(identity)) {
            val style = DeviceStore.getStyle(identity)
            getViewBinding().tvWakeupKey.text = getString(style.wakeupKeyTitleRes)
            getViewBinding().wakeupKeyLl.visibility = View.VISIBLE
            getViewBinding().wakeupKeyLl.setOnClickListener {
                if (fromDevicePage) {
                    DeviceDetailClickListener(this@DeviceDetailActivity, 5).onClick(it)
                } else {
                    showDialogTips()
                }
            }
        }

        // Pro Grip 快门声音
        val identityName = identity.identityName
        // Matched by name against proGripNames, ignoring case, rather than through an identity
        // check like the rows above.
        if (DeviceStore.proGripNames.any { identityName.equals(it, ignoreCase = true) }) {
            getViewBinding().shutterSoundLl.visibility = View.VISIBLE
            getViewBinding().shutterSoundLl.setOnClickListener {
                if (fromDevicePage) {
                    DeviceDetailClickListener(this, 6).onClick(it)
                } else {
                    showDialogTips()
                }
            }
        }



        getViewBinding().tvUpgrade.setOnClickListener {
            if (fromDevicePage) {
                lifecycleScope.launch(Dispatchers.IO) {
                    // 先在后台决定是否走 WS 分支
                    val isWsBranch = isDemoEnvironment() && (controller is WsOtaController)

                    withContext(Dispatchers.Main) {
                        // In that branch the upgrade is refused with the connect-bluetooth tip;
                        // otherwise the popup opens in manual mode, which leaves the screen open
                        // when the popup closes.
                        if (isWsBranch) {
                            showInfoToastRes(R.string.device_connect_bluetooth)
                        } else {
                            showFirmwareUpdate(false)
                        }
                    }
                }
            } else {
                showDialogTips()
            }
        }
    }

    // Opened from outside the device page: the entries need the device connected, so only a tip shows.
    private fun showDialogTips() = showInfoToastRes(R.string.device_connect_bluetooth)

    override fun onDestroy() {
        super.onDestroy()
        controller.release()
    }

    // Resolves the bluetooth device, then either reads the firmware version directly or connects first
    private fun checkFirmwareVersion() {
        lifecycleScope.launch {
            // For non-WS devices the bonded device is looked up and stored on deviceInfo, which
            // makes later toDeviceIdentity calls build the identity from it.
            if (!DeviceStore.isWsRemote(toDeviceIdentity(deviceInfo))) {
                deviceInfo?.let {
                    it.bluetoothDevice = findBluetoothDevice(this@DeviceDetailActivity, it)
                }
                val bluetoothDevice = deviceInfo?.bluetoothDevice
                if (bluetoothDevice == null) {
                    getLoadingPopup().dismiss()
                    logError("Failed to find bonded bluetooth device")
                    return@launch
                }
                // Known devices are read directly over the bluetooth device; other non-WS devices,
                // and every WS remote, go through connectDevice.
                if (DeviceStore.isKnownDevice(toDeviceIdentity(deviceInfo))) {
                    queryWsFirmwareVersion(bluetoothDevice)
                    return@launch
                }
                connectDevice(this@DeviceDetailActivity)
                return@launch
            }
            connectDevice(this@DeviceDetailActivity)
        }
    }

    private fun queryWsFirmwareVersion(finalBluetoothDevice: BluetoothDevice) {
        lifecycleScope.launch {
            val otaManager = DeviceOtaManager(this@DeviceDetailActivity, firmwareVersionManager)
            // The Result holds either the version string or the failure; both are handled on Main
            // because they touch views.
            val result = otaManager.queryDeviceVersionSuspend(finalBluetoothDevice)
            withContext(Dispatchers.Main) {
                result.onSuccess { newVersion ->
                    val currentDeviceName = deviceInfo?.name
                    applyFirmwareVersion(newVersion)
                }
                result.exceptionOrNull()?.let { e ->
                    getLoadingPopup().dismiss()
                    logError("Firmware version query failed ${e.message}")
                }
            }
        }
    }

    private fun applyFirmwareVersion(newVersion: String) {
        getLoadingPopup().dismiss()
        currentFirmwareVersion = newVersion
        getViewBinding().tvFirmwareVersion.text = "v$newVersion"

        // The answer arrives through viewModel.firmwareInfo and so reaches both observers set in
        // initData; a version 1.4.2, for example, is shown as v1.4.2 and looked up with that same
        // string.
        viewModel.getFirmware(
            version = newVersion,
            identity = toDeviceIdentity(deviceInfo)
        )
    }

    // The version the OTA controller read from the device.
    fun setFirmwareInfo(info: DeviceInfo2) = applyFirmwareVersion(info.firmwareVersion)

    fun showFirmwareUpdate(autoUpdate: Boolean) {
        RenderRegistry.helper.log("showFirmwareUpdate called with autoUpdate=$autoUpdate")
        // Taken from the latest firmware record: describe becomes the update content and version
        // the new version; with no record both stay null. deviceAddress is handed over as
        // firmwareUrl.
        val deviceName = viewModel.firmwareInfo.value?.data?.describe
        val deviceVersion = viewModel.firmwareInfo.value?.data?.version
        val currentDeviceVersion = currentFirmwareVersion
        val mac = deviceAddress
        DeviceUpdatePop(
            detailActivity = this,
            newVersion = deviceVersion,
            currentVersion = currentDeviceVersion,
            firmwareUrl = mac,
            updateContent = deviceName,
            deviceModel = viewModel,
            deviceInfo = this.deviceInfo,
            otaCallback = OtaCallbackAdapter(this),
            closeAction = {
                if (autoUpdate) {
                    // Only an automatic update closes the screen together with the popup.
                    finish()
                }
            },
            autoUpdate = autoUpdate,
        ).apply {
            // Several flags are set twice and the later value wins: back press and outside touch
            // do not dismiss, blur is off, the popup is destroyed on dismiss and does not request
            // focus; hostLifecycle ties it to this activity.
            popupInfo = PopupInfo().apply {
                isDismissOnBackPressed = true
                isDismissOnTouchOutside = true
                autoDismiss = true
                atView = null
                hasShadowBg = true
                hasBlurBg = true
                isRequestFocus = true
                isMoveUpToKeyboard = false
                isDestroyOnDismiss = false
                hasBlurBg = false
                isDismissOnBackPressed = false
                isDismissOnTouchOutside = false
                isDestroyOnDismiss = true
                this.hostLifecycle = this@DeviceDetailActivity.lifecycle
                isRequestFocus = false
            }
        }.show()
    }


    companion object {
        // needConnect: opened to update a connected device's firmware (the update prompt of the
        // camera screen), not from the device list, so the update starts on its own.
        fun start(context: Context, deviceInfo: DeviceInfo, needConnect: Boolean) {
            val intent = Intent(context, DeviceDetailActivity::class.java)
            intent.putExtra("device_info", deviceInfo)
            // needConnect true gives auto_trigger_upgrade true and from_device_page false, so the
            // screen opens the update by itself and its other entries only show the tip; false
            // gives the plain device-list behaviour.
            intent.putExtra("auto_trigger_upgrade", needConnect)
            intent.putExtra("from_device_page", !needConnect)
            context.startActivity(intent)
        }

        /**
         * Prefers the resolved bluetoothDevice; without one the identity comes from name and
         * address, both null when d is null.
         */
        fun toDeviceIdentity(d: DeviceInfo?): DeviceIdentity =
            d?.bluetoothDevice?.let { DeviceIdentity(it) }
                ?: DeviceIdentity.fromNameAddress(d?.name, d?.address)


        // -------------------- 分支 ① --------------------
        fun connectDevice(
            activity: DeviceDetailActivity,
        ) {
            val id = toDeviceIdentity(activity.deviceInfo)

            // WS remotes that DeviceStore knows are read like known bluetooth devices, by a direct
            // version query; that query runs in its own coroutine, so the connect event is tracked
            // without waiting for the version.
            if (DeviceStore.isWsRemote(id) && DeviceStore.isKnownDevice(id)) {
                activity.lifecycleScope.launch {
                    val bluetoothDevice = findBluetoothDevice(activity, activity.deviceInfo)

                    if (bluetoothDevice == null) {
                        activity.getLoadingPopup().dismiss()
                        logError("Failed to find bluetooth device")
                        return@launch
                    }

                    activity.queryWsFirmwareVersion(bluetoothDevice)

                    // A missing analytics instance throws inside this coroutine, after the version
                    // query has already been started.
                    val analytics = TaiCameraAnalytics.instance
                        ?: throw IllegalStateException("TaiCameraAnalytics has not been initialized. Make sure Hilt is properly configured.")
                    analytics.trackDeviceConnect(id.identityName, id.deviceAddress)

                }
                return
            }

            // -------------------- 分支 ② --------------------
            val isWs = DeviceStore.isWsRemote(id)
            // The code treats a null answer from either call as success and any text as the error;
            // "unknow" marks a missing bluetooth device or missing DeviceInfo.
            val error: String? = if (!isWs) {
                val btDevice = findBluetoothDevice(activity, activity.deviceInfo)
                if (btDevice != null) {
                    activity.controller.connect(activity.application, btDevice)
                } else {
                    "unknow"
                }
            } else {
                // WS remotes are described to the controller by name and address only, with no
                // bluetooth lookup.
                val ws = activity.deviceInfo?.let { di -> DeviceInfo2(di.name, di.address) }
                if (ws != null) {
                    activity.controller.getStatusText(activity.application, ws)
                } else {
                    "unknow"
                }
            }

            if (error == null) {
                logError("连接设备成功")
                // Only WS connections are tracked here; a successful bluetooth connect is only
                // logged.
                if (isWs) {
                    val analytics = TaiCameraAnalytics.instance
                        ?: throw IllegalStateException("TaiCameraAnalytics has not been initialized. Make sure Hilt is properly configured.")
                    analytics.trackDeviceConnect(id.identityName, id.deviceAddress)
                }
            } else {
                logError("连接设备失败：$error")
            }
        }
    }

}
