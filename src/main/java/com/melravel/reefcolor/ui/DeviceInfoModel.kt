/*
 * Backs the device screens with Bluetooth state held in LiveData. It scans for and lists bonded
 * remotes, pairs with a chosen address, tracks connection and adapter state, and checks connected
 * devices' firmware against the server. A BluetoothScannerManager is created on first use by
 * bleConnect or initializeBluetoothScanner, and its listeners are set to DeviceInfoCallback
 * objects that lead into the private on… and handle… methods here. Firmware checks write into a
 * status map owned by the caller, guarded by synchronized blocks, and post copies of it to
 * deviceFirmwareStatus. onCleared releases the scanner, the download job and the state receiver,
 * and releaseBluetoothResources clears isInit so the next bleConnect builds a fresh scanner.
 */
package com.melravel.reefcolor.ui

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melravel.reefcolor.AppUtils
import com.melravel.reefcolor.base.BaseViewModel
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.model.entity.DeviceInfo
import com.melravel.reefcolor.model.entity.FirmwareInfo
import com.melravel.reefcolor.model.response.BaseResp
import com.melravel.reefcolor.utils.DeviceOtaManager
import com.melravel.reefcolor.utils.PairingReceiver as PairDeviceReceiver
import com.melravel.reefcolor.utils.analytics.TaiCameraAnalytics
import com.melravel.reefcolor.domain.manager.FirmwareParamManager
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import app.auth.ApiService
import app.device.BleGattCallback
import app.device.MediaImageUtils as BluetoothDeviceUtils
import app.device.BluetoothScannerManager
import app.device.DeviceRegistry as DeviceStore
import app.device.PairingLogTask
import app.device.ScanTimeoutTask
import app.logging.RenderRegistry
import app.render.CameraRenderHolder
import app.ota2.OtaController
import repository.DeviceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Hilt supplies the API client and the two firmware managers. Both firmware managers are used only
 * by queryDeviceVersionAndCheckUpdate, while api serves both firmware lookups.
 */
@HiltViewModel
class DeviceInfoModel @Inject constructor(
    val api: ApiService,
    private val deviceRepository: DeviceRepository,
    private val firmwareVersionManager: com.melravel.reefcolor.domain.manager.FirmwareVersionManager,
    private val firmwareParamManager: com.melravel.reefcolor.domain.manager.FirmwareParamManager

) : BaseViewModel() {

    //加载app的版本信息
    val appVersion: MutableLiveData<BaseResp<FirmwareInfo>> = MutableLiveData<BaseResp<FirmwareInfo>>()
    /**
     * Hands the coroutine continuation to a DeviceInfoCallback built with this model and index 0.
     * By the contract of suspendCoroutineUninterceptedOrReturn, the request either finishes at
     * once when the callback returns a value, or suspends until the callback resumes the
     * continuation.
     */
    fun getAppVersion_2() {
        launchRequest {
            onRequest = { suspendCoroutineUninterceptedOrReturn<Unit>(DeviceInfoCallback(this@DeviceInfoModel, 0)::invoke) }
        }
    }

    // ========== 固件升级相关LiveData ==========
    
    // 设备固件状态映射 (key: device address, value: DeviceFirmwareStatus)
    val deviceFirmwareStatus: MutableLiveData<Map<String, DeviceFirmwareStatus>> = MutableLiveData()

    // 蓝牙连接状态相关LiveData
    val bluetoothConnectionStatus = MutableLiveData<Set<String>>()
    
    // 已配对设备列表
    val pairedDevices = MutableLiveData<List<DeviceInfo>>()
    
    // 扫描状态
    val isScanning = MutableLiveData<Boolean>()
    
    // 连接状态码
    // 0: 初始状态
    // 1: 配对成功
    // -1: 配对失败
    // -2: 连接失败
    val connectState = MutableLiveData<Int>()
    
    // 新设备对话框
    val showNewDeviceDialog = MutableLiveData<DeviceInfo>()
    
    // 蓝牙状态变化回调
    val bluetoothState = MutableLiveData<Int>()
    
    // 发现OTA设备对话框触发器
    val foundOtaDeviceDialog = MutableLiveData<BluetoothDevice>()

    /**
     * Deadline in epoch milliseconds, set by connectToDevice only when a positive timeout is
     * given. 0 means no deadline, and disconnectDevice puts it back to 0. Example: timeoutMs 5000
     * at time 1,000,000 gives 1,005,000.
     */
    var endRetryTime = 0L  // 重试结束时间戳
    /**
     * Null until initializeBluetoothScanner runs and again after releaseBluetoothResources. Every
     * use goes through a null-safe call or a null check, so calls made while it is null skip the
     * scanner work.
     */
    private var bluetoothScannerManager: BluetoothScannerManager? = null
    /**
     * Non-null exactly while startBluetoothStateMonitoring's receiver is registered.
     * stopBluetoothStateMonitoring sets it back to null so monitoring can be started again.
     */
    private var bluetoothStateReceiver: BluetoothStateReceiver? = null
    
    /**
     * Wraps loadPairedDevices in an extra coroutine. The list is still published from
     * loadPairedDevices' own launch.
     */
    fun refreshDeviceList() {
        viewModelScope.launch {
            loadPairedDevices()
        }
    }
    
    /**
     * 初始化蓝牙扫描器
     */
    fun initializeBluetoothScanner(context: Context) {
        // The order matters: the manager must exist before setupBluetoothListeners, whose apply
        // does nothing on null. isInit is set first so bleConnect never builds a second scanner.
        this.bluetoothScannerManager = BluetoothScannerManager(context)
        isInit = true
        setupBluetoothListeners()
        loadPairedDevices()
    }
    
    /**
     * 检查蓝牙权限
     */
    fun checkBluetoothPermissions(context: Context): Boolean {
        // True only when both BLUETOOTH_SCAN and BLUETOOTH_CONNECT are granted; if either is
        // missing it returns false.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_SCAN) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    /**
     * Set by initializeBluetoothScanner and cleared by releaseBluetoothResources. bleConnect reads
     * it to decide whether a scanner must be built first.
     */
    var isInit = false

    /** Sets the scanner up on first use, then starts a scan. */
    fun bleConnect(context: Context) {
        // A first call creates the scanner and loads the paired list, and every call then tries to
        // start a scan.
        if (!isInit) initializeBluetoothScanner(context)
        startBluetoothScan()
    }

    /** Drops a pending connection: retries stop and the connect state goes back to 0. */
    fun disconnectDevice(deviceInfo: DeviceInfo) {
        RenderRegistry.logger.debug("disconnectDevice ${deviceInfo.address}")
        endRetryTime = 0L
        resetConnectState()
    }

    /**
     * 开始蓝牙扫描
     */
    fun startBluetoothScan() {
        // Returns early while a scan is marked running, so repeated taps do not restart it or
        // clear its results.
        if (isScanning.value == true) return

        bluetoothScannerManager?.let { manager ->
            RenderRegistry.logger.debug("startScan")
            // Clears the devices found so far, so the map that unpairDevice prunes holds only
            // results from this scan.
            manager.discoveredDevices.clear()
            val scannerContext = manager.context
            // Repeats the checkBluetoothPermissions test against the scanner's own context. If
            // either permission is missing, the scan is only logged and not started.
            if (!(ContextCompat.checkSelfPermission(scannerContext, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(scannerContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
            ) {
                BluetoothDeviceUtils.logWarningWithTag("BluetoothScannerManager", "缺少蓝牙权限")
            } else {
                // A null adapter is not treated as switched off. It falls through to the scan
                // branch, where every adapter access is null-safe.
                val adapter = (manager.adapterLazy.value as BluetoothAdapter?)
                if (adapter != null && !adapter.isEnabled) {
                    BluetoothDeviceUtils.logWarningWithTag("BluetoothScannerManager", "蓝牙未开启")
                } else if (!manager.bleScanEnabled && !manager.scanning) {
                    // The manager's receiver is registered here, and releaseBluetoothResources is
                    // where it gets unregistered.
                    manager.registerReceiver()
                    BluetoothDeviceUtils.logInfo("BluetoothScannerManager", "经典蓝牙扫描开关关闭，仅使用BLE扫描")
                    try {
                        // Low latency with all-matches callbacks, and a null filter list, so the
                        // platform passes every advertisement it sees to manager.scanCallback.
                        val settings = ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .build()
                        (manager.adapterLazy.value as BluetoothAdapter?)?.bluetoothLeScanner?.startScan(null, settings, manager.scanCallback)
                        // Set only after startScan returns without throwing. If startScan throws,
                        // the catch below logs the error and scanning stays false.
                        manager.scanning = true
                        BluetoothDeviceUtils.logInfo("BluetoothScannerManager", "开始BLE扫描TELESIN设备")
                    } catch (e: Exception) {
                        RenderRegistry.logger.setTag("BluetoothScannerManager")
                        RenderRegistry.logger.error(e, "BLE scan start failed")
                    }
                    // 已配对的设备不会出现在扫描结果中，单独登记
                    try {
                        // Bonded devices are read after the scan attempt whether or not it
                        // started. A SecurityException here is logged, and the method carries on.
                        val bondedDevices = (manager.adapterLazy.value as BluetoothAdapter?)?.bondedDevices ?: emptySet()
                        for (device in bondedDevices) {
                            Log.d("BLE", "Paired device: ${device.name} - ${device.address}")
                            // Each bonded device is recorded under the "BONDED_DEVICES" field with
                            // a null value.
                            DeviceStore.recordAdvertisingField(DeviceIdentity(device), "BONDED_DEVICES", null)
                        }
                    } catch (e: SecurityException) {
                        BluetoothDeviceUtils.logErrorWithTag("BluetoothScannerManager", "读取已配对蓝牙设备失败: ${e.message}")
                    }
                } else {
                    BluetoothDeviceUtils.logInfo("BluetoothScannerManager", "正在扫描中，跳过重复扫描")
                }
            }
        }
        isScanning.value = true
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("开始扫描蓝牙设备")
    }

    /**
     * 停止蓝牙扫描
     */
     fun stopBluetoothScan() {
        // Stops the manager's scan if one exists, then marks scanning false either way so
        // startBluetoothScan's guard opens again.
        bluetoothScannerManager?.stopScan()
        isScanning.value = false
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("停止扫描蓝牙设备")
    }

    /**
     * 设置蓝牙事件监听器
     */
    private fun setupBluetoothListeners() {
        // apply on a null manager skips the whole block, which is why initializeBluetoothScanner
        // creates the manager before calling this.
        bluetoothScannerManager?.apply {
            onDeviceFound = { device, identity ->
                onMelravelDeviceFound(device, identity)
            }

            // Each listener is a DeviceInfoCallback with its own index, 1 to 4. The cast to a
            // one-argument function type fails with ClassCastException if DeviceInfoCallback is
            // not such a function.
            onBondChanged = DeviceInfoCallback(this@DeviceInfoModel, 1) as (BluetoothDevice) -> Unit
            onDiscoveryChanged = DeviceInfoCallback(this@DeviceInfoModel, 2) as (BluetoothDevice) -> Unit
            onTargetFound = DeviceInfoCallback(this@DeviceInfoModel, 3) as (BluetoothDevice) -> Unit
            onDisconnected = DeviceInfoCallback(this@DeviceInfoModel, 4) as (BluetoothDevice) -> Unit

        }
    }

    /**
     * 处理配对状态变化
     */
    private fun handleBondStateChanged(device: BluetoothDevice) {
        // A bond change only reloads the paired list, so pairedDevices follows bonds made or
        // removed outside this model too.
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("设备配对状态变化: ${device.name}")
        loadPairedDevices()
    }

    /**
     * 处理OTA设备发现
     */
    private fun handleOtaDeviceFound(device: BluetoothDevice) {
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("发现OTA设备: ${device.name}")
        // setValue must run on the main thread, so this relies on the scanner invoking its
        // listener there.
        foundOtaDeviceDialog.value = device
    }

    /**
     * 加载已配对设备
     */
    fun loadPairedDevices() {
        // viewModelScope runs on the main dispatcher, which allows the plain value assignment
        // below.
        viewModelScope.launch {
            val devices = getPairedMelravelDevices()
            pairedDevices.value = devices
        }
    }
    
    /**
     * 连接到设备
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun connectToDevice(context: Context, deviceInfo: DeviceInfo, timeoutMs: Int = 0) {
        // A DeviceInfo with a null address does nothing at all, not even a deadline update.
        deviceInfo.address?.let { address ->
            // 设置重试超时时间
            if (timeoutMs > 0) {
                // A timeout of 0 or less leaves any earlier deadline in place rather than clearing
                // it.
                endRetryTime = System.currentTimeMillis() + timeoutMs
            }
            
            realConnectToDevice(context, address)
        }
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    fun connectGatt(context: Context, device: BluetoothDevice?) {
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("connectGatt $device")
        // Connects with autoConnect false. A null device does nothing, and the returned
        // BluetoothGatt is not kept by this model.
        device?.connectGatt(context, false, BleGattCallback(device, 1))
    }

    /**
     * 判断设备是否已连接
     */
    fun isDeviceConnected(device: DeviceInfo): Boolean {
        // Returns false when the DeviceInfo has no BluetoothDevice, when no scanner exists, or
        // when the reflective call throws or returns a non-Boolean.
        val bluetoothDevice = device.bluetoothDevice
        var connected = false
        if (bluetoothDevice != null && bluetoothScannerManager != null) {
            try {
                // isConnected 为隐藏API，通过反射调用
                val result = bluetoothDevice.javaClass.getMethod("isConnected").invoke(bluetoothDevice)
                connected = (result as? Boolean) ?: false
            } catch (e: Exception) {
                BluetoothDeviceUtils.logErrorWithTag("BluetoothScannerManager", "检查设备连接状态失败: ${e.message}")
            }
        }
        return connected
    }
    
    /**
     * 重置连接状态
     */
    fun resetConnectState() {
        // Uses setValue, so it must be called on the main thread, unlike onOtaBeaconFailed, which
        // posts its value.
        connectState.value = 0
    }
    
    /** The OTA controller failed to reach the device: reported as a connect failure. */
    fun onOtaBeaconFailed() = connectState.postValue(STATE_CONNECT_FAIL)

    /**
     * 更新设备固件状态
     */

    private fun updateDeviceFirmwareStatus(address: String, status: DeviceFirmwareStatus, statusMap: MutableMap<String, DeviceFirmwareStatus>) {
        // Locks the shared map so concurrent device checks cannot interleave a write with the copy
        // that follows.
        synchronized(statusMap) {
            statusMap[address] = status
            // toMap posts a fresh copy, so observers never hold the map that later checks keep
            // changing.
            deviceFirmwareStatus.postValue(statusMap.toMap())
            RenderRegistry.logger.debug("updateDeviceFirmwareStatus ${Log.getStackTraceString(Throwable())}")
        }
    }
    
    /**
     * 为连接的设备检查固件更新
     */
    fun checkFirmwareUpdatesForConnectedDevices(context: Context, connectedAddresses: Set<String>) {
        // Takes a set of addresses; the coroutine lives in viewModelScope and is cancelled when
        // the model is cleared.
        viewModelScope.launch {
            checkPairedDevicesConnected(context, connectedAddresses)
        }
    }
    
    /**
     * 为连接的设备检查固件更新（使用DeviceInfo列表）
     */
    fun checkFirmwareUpdatesForConnectedDevices(context: Context, connectedDevices: List<DeviceInfo>) {
        // Takes full DeviceInfo objects and passes the launching scope along, so work started from
        // there can be tied to it.
        viewModelScope.launch {
            checkConnectedDeviceVersions(this, connectedDevices, context)
        }
    }

    /**
     * Written by both getFirmware and queryDeviceVersionAndCheckUpdate, so it holds the latest of
     * either response.
     */
    val firmwareInfo = MutableLiveData<BaseResp<FirmwareInfo>>()

    /**
     * Sends only the version and the assistant type; unlike the per-device check, no
     * firmware_param is added.
     */
    fun getFirmware(version: String, identity: DeviceIdentity) {
        launchRequest {
            onRequest = {
                firmwareInfo.value = api.checkDeviceFirmware(
                    mapOf(
                        "version" to version,
                        "device_type" to DeviceStore.getAssistantType(identity)
                    )
                )
            }
        }
    }

    /**
     * 将版本号字符串解析为浮点数
     */
    private fun parseVersion(versionString: String): Float {
        try {
            val cleanVersion = versionString.replace("[^0-9.]".toRegex(), "")
            val parts = cleanVersion.split(".")
            if (parts.isNotEmpty()) {
                val majorVersion = parts[0].toFloatOrNull() ?: 0f
                val minorVersion = if (parts.size > 1) {
                    (parts[1].toFloatOrNull() ?: 0f) / 100f
                } else 0f
                return majorVersion + minorVersion
            }
        } catch (e: Exception) {
        }
        return 0f
    }

    /**
     * 处理版本检查错误
     */
    private fun handleVersionCheckError(address: String, name: String, version: String = "", statusMap: MutableMap<String, DeviceFirmwareStatus>) {
        // Records a finished check with no update. The version defaults to an empty string when
        // the device's own version was never read.
        synchronized(statusMap) {
            statusMap[address] = DeviceFirmwareStatus(
                deviceAddress = address,
                deviceName = name,
                currentVersion = version,
                hasUpdate = false,
                isChecking = false
            )
            deviceFirmwareStatus.postValue(statusMap.toMap())
            RenderRegistry.logger.debug("handleVersionCheckError ${Log.getStackTraceString(Throwable())}")
        }
    }

    /**
     * 查询设备版本并检查更新（延迟1秒后执行）
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
    internal suspend fun queryDeviceVersionAndCheckUpdate(
        context: Context,
        device: BluetoothDevice?,
        address: String,
        name: String,
        statusMap: MutableMap<String, DeviceFirmwareStatus>
    ) {
        // Path: wait one second, read the device's version over Bluetooth, build the firmware
        // parameter, ask the server, then store the result. Every failure ends in
        // handleVersionCheckError, so each address leaves a non-checking entry.
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("queryDeviceVersionAndCheckUpdate - 延迟1秒后开始查询版本")
        // 延迟1秒后再查询版本
        kotlinx.coroutines.delay(1000)

        // A null device still waits the full second before it is marked as failed.
        if (device == null) {
            handleVersionCheckError(address, name, statusMap = statusMap)
            return
        }

        try {
            // 首先获取当前设备版本
            val deviceOtaManager = DeviceOtaManager(context, firmwareVersionManager)
            // The result is a Kotlin Result. onSuccess and onFailure handle the two outcomes, and
            // the outer catch covers exceptions thrown outside them.
            deviceOtaManager.queryDeviceVersionSuspend(device)
                .onSuccess { currentVersion ->
                    RenderRegistry.logger.setTag("DeviceInfoModel")
                    RenderRegistry.logger.debug("Device $name version: $currentVersion")

                    try {
                        // The lambda builds the device-type value that queryFirmwareParamHex turns
                        // into hex. getOrNull maps a failed query to null.
                        val firmwareParam = firmwareParamManager.queryFirmwareParamHex(deviceAddress = address, query = {
                            // The assistant type minus one: the device's index in knownNames, -1 for others.
                            val profileType = DeviceStore.knownNames.indexOfFirst { it.equals(DeviceIdentity(device).identityName, true) }
                            val curProductType = when (profileType) {
                                // Worked values: profileType 1 gives product type 1, and
                                // profileType 5, 6, 7 or 8 gives 2, 3, 4 or 5. Any other index,
                                // including -1, gives 0.
                                1 -> 1
                                5, 6, 7, 8 -> profileType - 3
                                else -> 0
                            }
                            val condition = when {
                                profileType == 1 -> {
                                    // The remote-control state is read only for profileType 1;
                                    // every other type passes false.
                                    val rc = getRemoteControlConnectState(context, address)
                                    rc
                                }
                                else -> false
                            }
                            val remoteBattery = if (curProductType != 0) {
                                // Battery is read only for a non-zero product type, and toByte
                                // keeps just its low eight bits.
                                var result = getBattery(context, address)
                                result.toByte()
                            } else 0
                            val batteryType = 0
                            val toneEnable = fillToneSetting(context, address)
                            buildDeviceTypeValue(curProductType, condition, remoteBattery, batteryType, toneEnable)
                        }).getOrNull()

                        // The identity is rebuilt from name and address for the server's
                        // device_type, not taken from the BluetoothDevice.
                        val identity = DeviceIdentity.fromNameAddress(name, address)

                        // 调用API检查固件更新
                        val params = mapOf(
                            "version" to currentVersion,
                            "device_type" to DeviceStore.getAssistantType(identity),
                            "firmware_param" to (firmwareParam ?: "")
                        )
                        // When the parameter query failed, firmware_param is sent as an empty
                        // string rather than left out.
                        firmwareInfo.value = api.checkDeviceFirmware(params)
                        val latestVersion = firmwareInfo.value?.data?.version

                            // An update is reported only when the server returns a non-empty
                            // download URL; the version fields play no part in it.
                            val hasUpdate = !firmwareInfo.value?.data?.url.isNullOrEmpty()
                            
                            // 更新固件状态
                            updateDeviceFirmwareStatus(
                                address,
                                DeviceFirmwareStatus(
                                    deviceAddress = address,
                                    deviceName = name,
                                    currentVersion = currentVersion,
                                    latestVersion = latestVersion.toString(),
                                    hasUpdate = hasUpdate,
                                    isChecking = false
                                ),
                                statusMap
                            )
                        
                        RenderRegistry.logger.setTag("DeviceInfoModel")
                        RenderRegistry.logger.debug("Device $name: current=$currentVersion, latest=$latestVersion, hasUpdate=$hasUpdate")
                    } catch (e: Exception) {
                        RenderRegistry.logger.error("Failed to get online firmware info for $name: ${e.message}")
                        // An online failure keeps the version read from the device, unlike the two
                        // failures below.
                        handleVersionCheckError(address, name, currentVersion, statusMap)
                    }
                }
                .onFailure { e ->
                    RenderRegistry.logger.error("Failed to query device version for $name: ${e.message}")
                    // A failed version read stores an entry with an empty current version.
                    handleVersionCheckError(address, name, statusMap = statusMap)
                }
        } catch (e: Exception) {
            RenderRegistry.logger.error("Exception querying device version for $name: ${e.message}")
            // Covers exceptions thrown outside the Result handlers, such as while constructing
            // DeviceOtaManager.
            handleVersionCheckError(address, name, statusMap = statusMap)
        }
    }

    /**
     * Called through the scanner's onDeviceFound listener; the work is moved into viewModelScope.
     */
    private fun onMelravelDeviceFound(device: BluetoothDevice, deviceIdentity: DeviceIdentity) {
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("发现TELESIN设备: ${deviceIdentity.identityName}")
        viewModelScope.launch {
            notifyDeviceFound(deviceIdentity, device)
        }
    }

    /**
     * 配对设备
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_CONNECT)
     fun realConnectToDevice(context: Context, address: String) {
        // The holder's fields are cast to the adapter, a main-thread Handler and a Context, and
        // all progress goes through PairingLogTask posts with codes 0 and 1. A device already
        // bonded gets neither a task nor a receiver here.
        val dev = CameraRenderHolder(context)
        val mCallback = OtaCallbacks(this)
        val device: BluetoothDevice? = (dev.buffer as BluetoothAdapter?)?.getRemoteDevice(address)
        val mainHandler = dev.frameTimes as Handler
        // If no device can be obtained, for example because the adapter is null, code 0 is posted
        // and pairing stops.
        if (device == null) {
            mainHandler.post(PairingLogTask(mCallback, device, 0))
            return
        }

        // 未配对时发起配对，并监听配对状态变化
        if (device.bondState != BluetoothDevice.BOND_BONDED) {
            // Code 1 is posted before pairing starts.
            mainHandler.post(PairingLogTask(mCallback, device, 1))

            // The receiver is registered before createBond so that no bond-state broadcast from
            // this attempt is missed.
            val receiver = PairDeviceReceiver(
                device,
                CameraRenderHolder(dev, mCallback, 2, device)
            )
            (dev.frameCount as Context).registerReceiver(
                receiver,
                IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            )
            // The bonding result arrives only through the receiver registered above; createBond's
            // Boolean return value is ignored.
            device.createBond()
        }
    }

    /**
     * Marks the device connected in a coroutine, while analytics run at once on the calling
     * thread.
     */
    private fun onMelravelDeviceConnected(device: BluetoothDevice) {
        val deviceName = device.name

        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("TELESIN设备连接成功: $deviceName")
        viewModelScope.launch {
            markDeviceConnected(device)
        }

        val identity = DeviceIdentity(device)
        // Only remotes that are not extended master grips are tracked. A missing
        // TaiCameraAnalytics instance throws here instead of skipping the event.
        if (DeviceStore.isAnyRemote(identity) && !DeviceStore.isMasterGripExtended(identity)) {
            val analytics = TaiCameraAnalytics.instance
                ?: throw IllegalStateException("TaiCameraAnalytics has not been initialized. Make sure Hilt is properly configured.")
            analytics.trackDeviceConnect(device.name ?: "", device.address)
        }
    }

    /**
     * A disconnect clears that device's firmware status in viewModelScope.
     */
    private fun onMelravelDeviceDisconnected(device: BluetoothDevice) {
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("TELESIN设备断开连接: ${device.name}")
        viewModelScope.launch {
            clearDeviceFirmwareStatus(device)
        }
    }

    /**
     * 释放蓝牙资源
     * 在ViewModel销毁时调用
     */
    fun releaseBluetoothResources() {
        // Stops the scan and unregisters the receiver that startBluetoothScan registered. If it
        // was never registered, the failure is caught and logged.
        bluetoothScannerManager?.apply {
            stopScan()
            BluetoothDeviceUtils.logWarningWithTag("BluetoothScannerManager", "unregisterBluetoothReceiver")
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                BluetoothDeviceUtils.logErrorWithTag("BluetoothScannerManager", "注销广播接收器失败: ${e.message}")
            }
            // The listeners are nulled so that a manager still held elsewhere cannot call back
            // into a cleared model.
            onDeviceFound = null
            onBondChanged = null
            onDiscoveryChanged = null
            onTargetFound = null
            onDisconnected = null
        }
        bluetoothScannerManager = null
        // Lets bleConnect build a new scanner after a release.
        isInit = false
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("蓝牙资源已释放")
    }

    /**
     * 扫描OTA设备，扫描结果在此不做处理
     */
    @SuppressLint("MissingPermission")
    suspend fun resetOtaDevice(context: Context) {
        // Runs classic discovery for ten seconds with a no-op results callback. The effect comes
        // from DeviceOtaManager's own receiver and timeout task.
        BluetoothDeviceUtils.logInfo("DeviceInfoModel", "resetOtaDevice")
        val deviceOtaManager = DeviceOtaManager(context, null)
        Log.d("DeviceOtaManager", "开始扫描OTA设备")
        // Results are cleared and ignored here; the receiver below still fills foundDevices.
        deviceOtaManager.onOtaDevicesFound = { _ -> }
        deviceOtaManager.foundDevices.clear()
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        // The receiver must be registered before startDiscovery so the started and found
        // broadcasts reach it.
        deviceOtaManager.context.registerReceiver(deviceOtaManager.bluetoothReceiver, filter)
        // 10秒后结束扫描
        val timeoutHandler = Handler(Looper.getMainLooper())
        deviceOtaManager.timeoutHandler = timeoutHandler
        // ScanTimeoutTask with index 0 runs on the main looper after 10,000 ms. The handler is
        // also stored on the manager.
        timeoutHandler.postDelayed(ScanTimeoutTask(deviceOtaManager, 0), 10000L)
        val adapter = deviceOtaManager.bluetoothAdapter
        // A discovery already running is cancelled first, so this call starts a fresh ten-second
        // run.
        if (adapter.isDiscovering) {
            adapter.cancelDiscovery()
        }
        adapter.startDiscovery()
    }

    /**
     * 获取由TELESIN配对的设备列表
     * 这个方法只返回已经配对的TELESIN设备，不包括其他品牌的设备
     */
    fun getPairedMelravelDevices(): List<DeviceInfo> {
        // Bonded devices are kept only if the registry counts them as remotes. distinct drops
        // duplicates, since BluetoothDevice equality compares addresses. Each device's registry
        // DeviceInfo is then copied with its real address and device.
        return BluetoothDeviceUtils
            .listBondedDevices(AppUtils.getAppContext())
            .filter { DeviceStore.isAnyRemote(DeviceIdentity(it)) }
            .distinct()
            .map {
                DeviceStore.getDeviceInfo(DeviceIdentity(it))
                .copy(address = it.address, bluetoothDevice = it)
            }
    }

    /**
     * 断开并解除设备配对
     */
    fun unpairDevice(context: Context, device: DeviceInfo): Boolean {
        // A null address becomes the text "null" here; the disconnect step below checks the raw
        // address instead.
        val address = device.address.toString()
        RenderRegistry.logger.setTag("DeviceInfoModel")
        RenderRegistry.logger.debug("unpairDevice $address")

        // 先断开连接
        if (BluetoothDeviceUtils.hasBluetoothPermissions(context, "disconnectDevice")) {
            // The disconnect step is best effort: any failure is logged and unpairing continues.
            try {
                val deviceAddress = device.address
                if (!deviceAddress.isNullOrEmpty()) {
                    val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                    if (adapter != null && adapter.isEnabled) {
                        val remoteDevice = adapter.getRemoteDevice(device.address)
                        RenderRegistry.logger.error("disconnect ${device.address} ${remoteDevice.address}")
                        // isConnected / disconnect 为隐藏API，通过反射调用
                        val connected = try {
                            (remoteDevice.javaClass.getMethod("isConnected").invoke(remoteDevice) as? Boolean) ?: false
                        } catch (e: Exception) {
                            false
                        }
                        if (connected) {
                            try {
                                remoteDevice.javaClass.getMethod("disconnect").invoke(remoteDevice)
                            } catch (e: Exception) {
                                RenderRegistry.logger.error("disconnect method not found, trying removeBond")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                RenderRegistry.logger.error("Failed to disconnect device: ${e.message}")
            }
        }

        // The bond removal needs both SCAN and CONNECT. Without them the method logs a warning and
        // reports false.
        val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            RenderRegistry.logger.warn("BleHidConnectionUtils skip bondedDevices access: %s", "unpairDevice")
        }
        // 再解除配对（removeBond 为隐藏API）
        var unpaired = true
        // Result: true when the device was not bonded or removeBond returned true; false when
        // permissions are missing, the adapter is null or off, or any call throws.
        if (hasPermission) {
            try {
                val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                if (adapter != null && adapter.isEnabled) {
                    val remoteDevice = adapter.getRemoteDevice(address)
                    RenderRegistry.logger.error("unpairDevice $address  ${remoteDevice.address}")
                    if (remoteDevice.bondState == BluetoothDevice.BOND_BONDED) {
                        // A non-Boolean result from removeBond throws ClassCastException, which
                        // the catch below turns into false.
                        unpaired = remoteDevice.javaClass.getMethod("removeBond").invoke(remoteDevice) as Boolean
                    }
                } else {
                    unpaired = false
                }
            } catch (e: Exception) {
                unpaired = false
            }
        } else {
            unpaired = false
        }

        // 从已发现设备中移除
        bluetoothScannerManager?.let { manager ->
            RenderRegistry.logger.debug("removeFindDevice $address")
            // Entries are keyed by address, so removing the unpaired address drops it from the
            // scan results whether or not unpairing succeeded.
            val findDeviceMap = manager.discoveredDevices
            for ((key, value) in findDeviceMap) {
                RenderRegistry.logger.debug("$key = ${value.address}")
            }
            if (findDeviceMap.containsKey(address)) {
                findDeviceMap.remove(address)
            }
        }
        // The discovered-devices cleanup above does not affect this return value.
        return unpaired
    }

    /**
     * 更新已连接设备的地址集合
     */
    fun updateConnectList(context: Context) {
        // Bonded devices are checked one by one through the reflective isConnected. A device whose
        // check throws counts as not connected.
        val connectedAddresses = BluetoothDeviceUtils
            .listBondedDevices(context)
            .filter { device ->
                try {
                    (device.javaClass.getMethod("isConnected").invoke(device) as? Boolean) ?: false
                } catch (e: Exception) {
                    false
                }
            }
            .map { it.address }
            .toSet()
        bluetoothConnectionStatus.value = connectedAddresses
    }
    
    /**
     * 开始蓝牙状态监听
     */
    fun startBluetoothStateMonitoring(context: Context) {
        // 注册蓝牙状态广播接收器
        if (bluetoothStateReceiver == null) {
            // The receiver is registered on the application context, so it is not tied to the
            // caller's lifetime.
            bluetoothStateReceiver = BluetoothStateReceiver(this)
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            context.applicationContext.registerReceiver(bluetoothStateReceiver, filter)
        }
    }
    
    /**
     * 停止蓝牙状态监听
     */
    fun stopBluetoothStateMonitoring() {
        // Unregisters through AppUtils' context. Both failure kinds are only logged, and the field
        // is cleared in every case.
        bluetoothStateReceiver?.let {
            try {
                AppUtils.getAppContext().unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                RenderRegistry.logger.warn("Receiver was not registered: ${e.message}")
            } catch (e: Exception) {
                RenderRegistry.logger.error("Error unregistering receiver: ${e.message}")
            }
            bluetoothStateReceiver = null
        }
    }

    /**
     * Held only so that onCleared can cancel the running download.
     */
    private var downloadJob: Job? = null

    /**
     * 更新OTA设备固件
     * @param otaSdk OTA SDK控制器
     * @param firmwareUrl 固件下载URL
     * @param onProgress 进度回调
     * @param onFailed 失败回调
     * @param onComplete 完成回调
     * @param onInterrupt 中断回调
     */
    fun updateFirmware(
        otaSdk: OtaController,
        firmwareUrl: String,
        onProgress: (Float) -> Unit,
        onFailed: (Throwable) -> Unit,
        onComplete: (Boolean) -> Unit,
        onInterrupt: () -> Unit
    ) {
        // Each call overwrites downloadJob, so onCleared cancels only the most recent job.
        downloadJob = viewModelScope.launch {
            updateFirmwareTask(firmwareUrl, otaSdk, onComplete, onFailed, onProgress)
        }
    }

    /**
     * Order: release the scanner first, then cancel the download, then stop state monitoring; each
     * step works when its resource was never created.
     */
    override fun onCleared() {
        super.onCleared()
        // 清理蓝牙资源，防止内存泄漏
        releaseBluetoothResources()
        // 取消固件下载任务
        downloadJob?.cancel()
        // 停止蓝牙状态监听
        stopBluetoothStateMonitoring()
    }

    /**
     * connectState uses the STATE_ constants: 0 is the initial state, 1 pairing success, -1
     * pairing failure and -2 connection failure.
     */
    companion object {
        const val TAG = "DeviceInfoModel"
        // LiveData 状态常量
        const val STATE_CONNECT_FAIL = -2
        const val STATE_INIT = 0
        const val STATE_PAIR_FAIL = -1
        const val STATE_PAIR_SUCCESS = 1

        // The scanner listeners' bodies, which setupBluetoothListeners sets as DeviceInfoCallback.
        @JvmStatic
        fun handleDeviceConnected(model: DeviceInfoModel, device: BluetoothDevice): Any = with(model) {
            // with(model) grants access to the private handler, and the Unit it returns is passed
            // out as Any.
            onMelravelDeviceConnected(device)
        }

        @JvmStatic
        fun handleDeviceDisconnected(model: DeviceInfoModel, device: BluetoothDevice): Any = with(model) {
            onMelravelDeviceDisconnected(device)
        }

        @JvmStatic
        fun handleOtaDeviceFound(model: DeviceInfoModel, device: BluetoothDevice): Any = with(model) {
            // Calls the instance method of the same name, because inside with(model) the member
            // call takes priority over this companion function.
            handleOtaDeviceFound(device)
        }

        @JvmStatic
        fun handleBondStateChanged(model: DeviceInfoModel, device: BluetoothDevice): Any = with(model) {
            // As above, this resolves to the private member, so it does not call itself.
            handleBondStateChanged(device)
        }
    }
}
