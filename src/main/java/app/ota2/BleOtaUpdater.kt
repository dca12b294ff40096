/*
 * Drives a BLE firmware update. parseFirmware stores the image in a temp file. connectDevice,
 * reached through connect or getStatusText, builds a new BleConnection wired to OtaSessionHolder
 * listeners. startUpdate launches a FirmwareTask over updateTask once connected is true and
 * updateTask is set. connectDevice, disconnect and release all go through cleanup, which drops
 * pending handler posts, flags the task as cancelled, and disconnects and closes GATT; every
 * status result is null on success or error text.
 */
package app.ota2

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.ble.BleConnection
import app.ota2.OtaSessionHolder as GattEventListener
import java.io.File
import app.ota.FirmwareTask
import app.ota.OtaManager

/**
 * BLE-based OTA updater implementation.
 * Manages BLE connection, firmware loading, and update process.
 */
class BleOtaUpdater : OtaController {

    @JvmField
    var callback: OtaCallback? = null
    var firmwareFile: File? = null
    var deviceInfo: DeviceInfo2? = null
    @JvmField
    var connection: BleConnection? = null
    /**
     * startUpdate needs this to be non-null and connected to be true; cleanup and connectDevice
     * reset both.
     */
    var updateTask: OtaManager? = null
    var connected = false
    /**
     * Set by connectDevice when no firmware had been parsed at connection time; a later
     * parseFirmware does not clear it.
     */
    var firmwareMissing = false

    val handler = Handler(Looper.getMainLooper())
    val connectDelay = 300L
    val updateDelay = 500L
    /**
     * Reference time for the startUpdate delay; cleanup resets it to 0, which makes the computed
     * delay negative so the update starts at once.
     */
    var lastConnectTime = 0L

    override fun setCallback(callback: OtaCallback) {
        this.callback = callback
    }

    /**
     * Returns null on success and an error message otherwise. The firmware is kept as a temp file
     * that is deleted when new firmware is parsed or on release.
     */
    override fun parseFirmware(firmwareData: ByteArray): String? {
        return try {
            // The new file is written before the old one is deleted, so a failure while creating
            // or writing keeps the previous firmwareFile.
            val tempFile = File.createTempFile("freqchip_ota_", ".bin")
            tempFile.writeBytes(firmwareData)
            firmwareFile?.delete()
            firmwareFile = tempFile
            null // Success
        } catch (e: Exception) {
            "Failed to load firmware: ${e.message}"
        }
    }

    override fun connect(context: Context, device: BluetoothDevice): String? {
        return connectDevice(context, device.address, device.name)
    }

    override fun disconnect() {
        cleanup()
    }

    override fun release() {
        callback = null
        cleanup()
        firmwareFile?.delete()
        firmwareFile = null
        deviceInfo = null
    }

    /**
     * No-op in this implementation.
     */
    override fun abort() {
    }

    /**
     * Connects to the device described by [info].
     */
    override fun getStatusText(context: Context, info: DeviceInfo2): String? {
        return connectDevice(context, info.address, info.name)
    }

    fun connectDevice(context: Context, address: String?, deviceName: String): String? {
        deviceInfo = DeviceInfo2(deviceName, address)
        firmwareMissing = firmwareFile == null
        connected = false

        return try {
            // Tears down any previous connection and update task before a new BleConnection
            // replaces connection.
            cleanup()

            val connection = BleConnection(context.applicationContext)
            this.connection = connection

            // Initialize the Bluetooth manager and adapter before connecting
            var manager = connection.bluetoothManager
            if (manager == null) {
                // "bluetooth" is the value of Context.BLUETOOTH_SERVICE; the manager found here is
                // cached on the connection.
                manager = connection.context.getSystemService("bluetooth") as BluetoothManager?
                connection.bluetoothManager = manager
            }
            if (manager == null) {
                Log.e("g", "Unable to initialize BluetoothManager.")
            } else {
                val adapter = manager.adapter
                connection.bluetoothAdapter = adapter
                if (adapter != null) {
                    connection.setOnDisconnectListener(GattEventListener(this))
                    connection.setOnServiceDiscoverListener(GattEventListener(this))
                    connection.let {
                        it.notifyListener = GattEventListener(this)
                        it.connect(address)
                    }
                    // Null is returned right after connect(address) is called, while connected is
                    // still false from the reset above.
                    return null // Success
                }
                Log.e("g", "Unable to obtain a BluetoothAdapter.")
            }
            "Unable to initialize Bluetooth"
        } catch (e: Exception) {
            e.printStackTrace()
            "Failed to connect device: ${e.message}"
        }
    }

    override fun startUpdate(): String? {
        val fwFile = firmwareFile ?: return "Firmware not loaded"
        if (!fwFile.exists()) {
            return "Firmware not loaded"
        }

        val task = updateTask ?: return "Device not connected"
        if (!connected) {
            return "Device not connected"
        }

        // Example: connected 200 ms ago gives delay 500 - 200 = 300, so the task is posted to the
        // main handler; 600 ms ago gives -100, so it starts on a new thread now.
        val elapsed = System.currentTimeMillis() - lastConnectTime
        val delay = updateDelay - elapsed

        return try {
            if (delay > 0) {
                handler.postDelayed(
                    FirmwareTask(task, fwFile, 1),
                    delay
                )
            } else {
                // The running flag stops a second thread from starting, and cancelled is cleared
                // to undo a cancel left by an earlier cleanup.
                if (!task.running) {
                    task.cancelled = false
                    task.running = true
                    Thread(FirmwareTask(task, fwFile, 0), "FrOtamanager").start()
                }
            }
            null // Success
        } catch (e: Exception) {
            "Failed to start update: ${e.message}"
        }
    }

    fun cleanup() {
        connected = false
        // Also drops a FirmwareTask still waiting on its delayed post.
        handler.removeCallbacksAndMessages(null)

        // Stop update task
        updateTask?.let {
            it.cancelled = true
            // The cast exposes notifyAll on the lock, waking any thread waiting on it after
            // cancelled has been set.
            synchronized(it.lock) {
                (it.lock as java.lang.Object).notifyAll()
            }
        }
        updateTask = null

        // Disconnect and release GATT
        connection?.let { conn ->
            if (conn.bluetoothAdapter != null && conn.bluetoothGatt != null) {
                // disconnect runs only when both adapter and GATT exist; the close below runs
                // whenever GATT is non-null.
                conn.bluetoothGatt?.disconnect()
            } else {
                Log.d("g", "BluetoothAdapter not initialized")
            }
        }
        connection?.let { conn ->
            conn.bluetoothGatt?.let { g ->
                g.close()
                conn.bluetoothGatt = null
            }
        }
        connection = null

        lastConnectTime = 0
    }
}
