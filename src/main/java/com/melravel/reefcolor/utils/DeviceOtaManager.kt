/*
 * Looks up a Bluetooth device's firmware version and holds the state for one GATT connection and
 * one classic discovery scan. queryDeviceVersionSuspend either runs performActualQuery directly or
 * hands it to the FirmwareVersionManager as a fallback. performActualQuery suspends until a result
 * callback fires, after turning away an address that is already being queried or was queried in
 * the last 3 seconds. Those two guards live in the companion object, so they span every instance.
 * The WSOTA path connects GATT with a 10-second timeout that calls disconnect, and discovery
 * results gather in foundDevices until stopScan hands them to onOtaDevicesFound.
 */
package com.melravel.reefcolor.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.device.DeviceRegistry
import com.melravel.reefcolor.domain.manager.FirmwareVersionManager
import com.melravel.reefcolor.model.entity.DeviceIdentity
import com.melravel.reefcolor.ota.OtaSdkFactory.OtaSdkType
import com.melravel.reefcolor.ui.DeviceInfoModel
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.UUID

class DeviceOtaManager(context: Context,
                           val deviceRepository: FirmwareVersionManager?
) {

    /**
     * Set in init to the application context, so the manager does not keep an Activity alive
     * through the Bluetooth calls below.
     */
    lateinit var context: Context
    var gatt: BluetoothGatt? = null
    var notifyCharacteristic: BluetoothGattCharacteristic? = null
    var writeCharacteristic: BluetoothGattCharacteristic? = null
    var connected = false
    var onOtaDevicesFound: ((List<BluetoothDevice>) -> Unit)? = null
    val mainHandler = Handler(Looper.getMainLooper())
    var scanning = false
    val foundDevices = mutableListOf<BluetoothDevice>()
    var timeoutHandler: Handler? = null

    companion object {
        val queryPacket = byteArrayOf(9, -41, 0, 0, 99, 105)
        val versionPacket = byteArrayOf(1, -33, 0, 0, -28, 68)
        val otaWriteUuid = UUID.fromString("0000fab1-0000-1000-8000-00805f9b34fb")
        val otaNotifyUuid = UUID.fromString("0000fab3-0000-1000-8000-00805f9b34fb")
        val otaServiceUuid = UUID.fromString("0000fab0-0000-1000-8000-00805f9b34fb")

        /**
         * Keyed by device address and shared by all instances. The time is stored when a query is
         * let through, before it finishes, so a query that fails or times out still blocks the
         * next one for 3000 ms.
         */
        val lastQueryTimes = mutableMapOf<String, Long>()
        /**
         * Addresses whose query is waiting for a result. An entry is removed by onResult or when
         * the waiting coroutine is cancelled.
         */
        val queryingAddresses = mutableSetOf<String>()
    }

    init {
        this.context = context.applicationContext
    }

    val bluetoothManager by lazy {
        this.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    val bluetoothAdapter by lazy {
        bluetoothManager.adapter
    }

    /**
     * Adds each discovered device once, since BluetoothDevice equality follows its address, and
     * ends the scan through stopScan when discovery finishes.
     */
    val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (device != null && !foundDevices.contains(device)) {
                        foundDevices.add(device)
                    }
                }

                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> stopScan()
            }
        }
    }

    suspend fun performActualQuery(device: BluetoothDevice): Result<String> {
        val address = device.address
        device.getName()

        // Every early exit resumes with a failure before it returns, so the caller is not left
        // suspended. The in-progress check runs before the throttle, so a second call for a busy
        // address does not overwrite its timestamp.
        return suspendCancellableCoroutine<Result<String>> { cont ->
            synchronized(queryingAddresses) {
                if (queryingAddresses.contains(address)) {
                    Log.d("DeviceOtaManager", "Device $address is already being queried")
                    cont.resumeWith(Result.failure(Exception("查询进行中")))
                    return@suspendCancellableCoroutine
                }
            }

            // Throttle repeated queries of the same device
            synchronized(lastQueryTimes) {
                val lastQueryTime = lastQueryTimes.get(address) ?: 0L
                val currentTime = System.currentTimeMillis()
                val timeSinceLastQuery = currentTime - lastQueryTime

                // Example: a last query at 10000 ms and a current time of 11200 ms give 1200 ms,
                // which is under 3000, so the call fails and the log asks to wait 1800 ms. An
                // address never seen reads 0 and passes.
                if (timeSinceLastQuery < 3000L) {
                    Log.d("DeviceOtaManager", "Device $address query throttled, need to wait " + (3000L - timeSinceLastQuery) + "ms")
                    cont.resumeWith(Result.failure(Exception("查询过于频繁,请稍后再试")))
                    return@suspendCancellableCoroutine
                }

                lastQueryTimes.set(address, currentTime)
            }

            synchronized(queryingAddresses) {
                queryingAddresses.add(address!!)
            }

            // Single exit for every outcome. It frees the address and resumes only while the
            // coroutine is still active, so a result that arrives after cancellation or after an
            // earlier resume is dropped instead of resuming twice.
            val onResult: (Result<String>) -> Unit = { result ->
                synchronized(queryingAddresses) {
                    queryingAddresses.remove(address)
                }
                if (cont.isActive) {
                    cont.resume(result)
                }
            }

            // A cancelled wait also frees the address, so the address is not left marked busy when
            // no result ever arrives.
            cont.invokeOnCancellation {
                synchronized(queryingAddresses) {
                    queryingAddresses.remove(address)
                }
            }

            val identity = DeviceIdentity(device)
            val identityName = identity.identityName
            // The SDK type is chosen in order. A name matching an entry of rcRemoteNames, ignoring
            // case, gives FREQCHIP; otherwise isRemote gives RTK; anything else gives WSOTA. A
            // null identity name never matches the first test.
            val ota_type = if (DeviceRegistry.rcRemoteNames.any { identityName != null && identityName.equals(it, true) }) {
                OtaSdkType.FREQCHIP
            } else if (DeviceRegistry.isRemote(identity)) {
                OtaSdkType.RTK
            } else {
                OtaSdkType.WSOTA
            }

            when (ota_type) {
                OtaSdkType.WSOTA -> {
                    // Mutable flag shared by the timeout runnable and WsVersionGattCallback. The
                    // runnable sets it before it reports, so the timeout fails the query at most
                    // once.
                    val timeoutTriggered = Ref.BooleanRef()

                    val handler = Handler(Looper.getMainLooper())
                    val timeoutRunnable = Runnable {
                        if (!timeoutTriggered.element) {
                            timeoutTriggered.element = true
                            disconnect()
                            onResult(Result.failure(Exception("查询超时")))
                        }
                    }
                    handler.postDelayed(timeoutRunnable, 10000L)

                    val gattCallback = WsVersionGattCallback(this, timeoutTriggered, onResult, address, handler)

                    // autoConnect is false, so Android makes one direct connection attempt. The
                    // returned GATT is stored so disconnect can release it.
                    this.gatt = device.connectGatt(this.context, false, gattCallback)
                }

                OtaSdkType.FREQCHIP -> {

                }

                OtaSdkType.RTK -> {

                }

                else -> {

                }
            }
        }
    }

    /**
     * With no repository, or when isWsRemote accepts the device, the direct GATT query runs.
     * Otherwise the repository receives the address and the direct query as a suspend fallback.
     */
    suspend fun queryDeviceVersionSuspend(device: BluetoothDevice): Result<String> {
        val address = device.address
        val name = device.getName()

        Log.d("DeviceOtaManager", "queryDeviceVersionSuspend ${name?:""} $address")

        if (deviceRepository == null || DeviceRegistry.isWsRemote(DeviceIdentity(device))) {
            return performActualQuery(device)
        } else {
            val fallback: suspend () -> Result<String> = { performActualQuery(device) }

            return deviceRepository.queryFirmwareVersion(address!!, fallback)
        }
    }

    /**
     * A GATT marked connected is only asked to disconnect, while one that never connected is
     * closed at once. Either way the fields are reset, so a second call finds gatt null and only
     * repeats the resets.
     */
    fun disconnect() {
        val currentGatt = this.gatt

        if (currentGatt != null) {
            if (connected) {
                currentGatt.disconnect()
            } else {
                currentGatt.close()
            }

            this.gatt = null
        }

        this.connected = false
        this.notifyCharacteristic = null
        this.writeCharacteristic = null
    }

    /**
     * Ends a scan and reports its devices once. The receiver is unregistered, and a failure such
     * as the receiver never having been registered is logged and ignored. Pending timeout
     * callbacks are removed, and onOtaDevicesFound gets a copy of foundDevices before it is
     * cleared, so a second call reports to nobody.
     */
    fun stopScan() {
        val foundDevices = foundDevices

        Log.d("DeviceOtaManager", "扫描完成，找到 " + foundDevices.size + " 个OTA设备")

        try {
            context.unregisterReceiver(this.bluetoothReceiver)
        } catch (e: Exception) {
            Log.w("DeviceOtaManager", "取消注册广播接收器失败: " + e.message)
        }

        val handler = timeoutHandler

        if (handler != null) {
            handler.removeCallbacksAndMessages(null as Any?)
        }

        timeoutHandler = null as Handler?
        scanning = false

        val callback = onOtaDevicesFound

        if (callback != null) {

            callback(foundDevices.toList())

        }

        onOtaDevicesFound = null
    }
}
