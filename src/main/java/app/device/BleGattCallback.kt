/*
 * Routes every Bluetooth GATT event to one of several owners picked by kind, casting owner to
 * DeviceOtaManager for 0, BluetoothDevice for 1 and BleConnection for 2, and falling back to the
 * base callback where a kind has no handler. For kind 2, connection starts service discovery, and
 * discovery enables notifications and stores a transport in session.updateTask. Notifications then
 * fill that transport's response under its lock and wake the waiting thread. Disconnection closes
 * the GATT handle. For kind 0, discovery looks up the OTA service and posts a CallbackTask one
 * second later.
 */
package app.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.util.Log
import app.dispatch.CallbackTask
import app.ota.DispatchRunnable
import app.ble.BleConnection
import app.common.ByteStringCodec as PacketBuffer
import com.melravel.reefcolor.utils.DeviceOtaManager
import logging.Logger
import app.ota2.OtaSessionHolder as OtaGattListener
import app.core2.RtkOtaCallback as ProgressHandler
import app.ota.OtaManager as OtaTransport
import app.bridge.ActionDispatcher as CharacteristicWriter
import java.util.UUID

/**
 * GATT callback shared by several owners, selected by [kind]:
 * 0 = DeviceOtaManager (owner: DeviceOtaManager)
 * 1 = DeviceInfoModel  (owner: BluetoothDevice)
 * 2 = BleConnection    (owner: BleConnection)
 */
class BleGattCallback(val owner: Any, val kind: Int) : BluetoothGattCallback() {

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) { when (kind) {
            // Kind 1 only logs the device and new state, and starts service discovery once
            // connected.
            1 -> { val log = Logger.tree; log.tag("DeviceInfoModel"); log.debug("onConnectionStateChange ${owner as BluetoothDevice} $newState"); if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices() }
            // Kind 0 mirrors the link state into manager.connected and closes the GATT handle
            // itself on disconnect.
            0 -> { val manager = owner as DeviceOtaManager; if (newState == BluetoothProfile.STATE_CONNECTED) { Log.d("DeviceOtaManager", "设备已连接，准备重置"); manager.connected = true; gatt.discoverServices() } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { Log.d("DeviceOtaManager", "设备重置后断开"); manager.connected = false; gatt.close() } }
            else -> { Log.i("g", "status: $status newstate: $newState"); val connection = owner as BleConnection
                // Priority 1 is BluetoothGatt.CONNECTION_PRIORITY_HIGH; discovery is started only
                // when a target device is set. On disconnect, the session is marked disconnected
                // and its callback is told, then the GATT handle is closed and cleared so it is
                // not reused, and a "state" broadcast is sent.
                if (newState == BluetoothProfile.STATE_CONNECTED) { Log.i("g", "Connected to GATT server."); gatt.requestConnectionPriority(1); if (connection.targetDevice != null) gatt.discoverServices(); connection.disconnected = false }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED) { connection.connectionListener?.let { val session = (it as OtaGattListener).state; session.connected = false; session.callback?.onDisconnected("disconnected") }; connection.disconnected = true; connection.bluetoothGatt?.let { it.close(); connection.bluetoothGatt = null }; println("Disconnected from GATT server."); connection.context.sendBroadcast(Intent("state")) } } }
    }

    /**
     * Write results are only logged for kind 0 and ignored for kind 2.
     */
    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) { when (kind) {
            0 -> Log.d("DeviceOtaManager", "Reset command write status: $status")
            2 -> {}
            else -> super.onCharacteristicWrite(gatt, characteristic, status) } }

    /**
     * For kind 2 this is the one place notifications are handled; the newer overload routes into
     * it.
     */
    @Deprecated("Deprecated in Java")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) { when (kind) {
            2 -> {
                // With no notify listener, or no transport yet, the notification is silently
                // dropped.
                val listener = (owner as BleConnection).notifyListener
                if (listener != null) {
                    val transport = listener.state.updateTask
                    // Notifications that arrive before onServicesDiscovered sets session.updateTask
                    // are dropped.
                    if (transport != null) {
                        // A null value is skipped, so waiters are not woken with an empty
                        // response.
                        val value = characteristic.value
                        if (value != null) {
                            // Hand the notification to the thread waiting on the transport lock
                            synchronized(transport.lock) {
                                // Both fields are written inside the lock before notifyAll, so a
                                // thread that wakes, or checks responseReady before waiting, sees the
                                // new value.
                                transport.response = value
                                transport.responseReady = true
                                (transport.lock as java.lang.Object).notifyAll()
                                // The hex dump runs while the lock is still held, so the woken
                                // thread resumes only after printing ends; the bytes 0x01 and 0xAB
                                // print as "0x01 0xAB ".
                                println("onNotify：")
                                for (byte in value) {
                                    System.out.printf("0x%02X ", byte)
                                }
                                println()
                            }
                        }
                    }
                }
            }
            else -> super.onCharacteristicChanged(gatt, characteristic) } }

    /**
     * The newer overload passes the value separately, so it is copied into characteristic.value
     * before delegating, which lets both overloads share one handler.
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) { when (kind) {
            2 -> { characteristic.value = value; onCharacteristicChanged(gatt, characteristic) }
            else -> super.onCharacteristicChanged(gatt, characteristic, value) } }

    /**
     * Reads are ignored for kind 2 and default for the others.
     */
    @Deprecated("Deprecated in Java")
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) { when (kind) {
            2 -> {}
            else -> super.onCharacteristicRead(gatt, characteristic, status) } }

    /**
     * Like the notification overload, this copies the value into the characteristic before
     * delegating.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) { when (kind) {
            2 -> { characteristic.value = value; onCharacteristicRead(gatt, characteristic, status) }
            else -> super.onCharacteristicRead(gatt, characteristic, value, status) } }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) { when (kind) {
            // Kind 0 keeps the OTA characteristic in notifyCharacteristic and posts CallbackTask
            // kind 2 after 1000 ms on the main handler. If the service is absent, it logs and
            // disconnects.
            0 -> { if (status == BluetoothGatt.GATT_SUCCESS) { val service = gatt.getService(DeviceOtaManager.otaServiceUuid); (owner as DeviceOtaManager).apply { if (service != null) { notifyCharacteristic = service.getCharacteristic(DeviceOtaManager.otaWriteUuid); mainHandler.postDelayed(CallbackTask(2, this, gatt), 1000L) } else { Log.w("DeviceOtaManager", "设备不支持OTA服务"); disconnect() } } } }
            2 -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    val listener = (owner as BleConnection).servicesListener
                    if (listener != null) {
                        val session = (listener as OtaGattListener).state
                        if (status != 0) {
                            session.callback?.onError(status, "discover service failed: $status")
                        } else {
                            try {
                                // The service and both characteristics are looked up by fixed
                                // UUIDs; the chain is null-safe, so a missing service yields null
                                // characteristics instead of throwing.
                                val service = gatt.getService(UUID.fromString("02f00000-0000-0000-0000-00000000fe00"))
                                val writeCharacteristic = service?.getCharacteristic(UUID.fromString("02f00000-0000-0000-0000-00000000ff01"))
                                val notifyCharacteristic = service?.getCharacteristic(UUID.fromString("02f00000-0000-0000-0000-00000000ff02"))
                                // All three must exist, otherwise the session gets error -1 with
                                // the not-found message.
                                if (service != null && writeCharacteristic != null && notifyCharacteristic != null) {
                                    val connection = session.connection
                                    if (connection != null) {
                                        if (connection.bluetoothAdapter != null) {
                                            val bluetoothGatt = connection.bluetoothGatt
                                            if (bluetoothGatt != null) {
                                                // This enables notifications on the local side only;
                                                // the remote device starts sending them after the
                                                // CCCD write below.
                                                bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true)
                                            } else {
                                                Log.w("g", "BluetoothAdapter not initialized")
                                            }
                                        } else {
                                            Log.w("g", "BluetoothAdapter not initialized")
                                        }
                                    }
                                    // 00002902 is the standard Client Characteristic Configuration
                                    // Descriptor.
                                    val descriptor = notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
                                    if (descriptor == null) {
                                        session.callback?.onError(-1, "CCCD not found")
                                    } else {
                                        // Writing ENABLE_NOTIFICATION_VALUE to the CCCD asks the
                                        // peripheral to push changes of the notify characteristic.
                                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                        session.connection?.let { it.bluetoothGatt!!.writeDescriptor(descriptor) }
                                        val progressHandler = ProgressHandler(session)
                                        // The writer's constructor depends on firmwareMissing;
                                        // without firmware it is built from the session, otherwise
                                        // from the session's connection.
                                        val writer = if (session.firmwareMissing) {
                                            CharacteristicWriter(26, writeCharacteristic, session)
                                        } else {
                                            CharacteristicWriter(requireNotNull(session.connection), writeCharacteristic)
                                        }
                                        // Once updateTask is set, the notification handler starts
                                        // delivering responses to this transport, each with a
                                        // fresh PacketBuffer.
                                        session.updateTask = OtaTransport(writer, progressHandler, PacketBuffer())
                                        session.connected = true
                                        // Wall-clock milliseconds, recorded after connected is
                                        // set.
                                        session.lastConnectTime = System.currentTimeMillis()
                                        if (session.firmwareMissing) {
                                            // The version read starts after session.connectDelay
                                            // on the session handler.
                                            session.handler.postDelayed({
                                                // Without firmware only the version is read; the
                                                // read waits for its reply, so it runs off the main thread.
                                                session.updateTask?.let { Thread(DispatchRunnable(it, 0), "FrOtamanager").start() }
                                            }, session.connectDelay)
                                        } else {
                                            // With firmware present, already known device info is
                                            // reported at once instead of being read again.
                                            val deviceInfo = session.deviceInfo
                                            if (deviceInfo != null) {
                                                session.callback?.onFirmwareInfo(deviceInfo)
                                            }
                                        }
                                    }
                                } else {
                                    session.callback?.onError(-1, "OTA service/characteristic not found")
                                }
                            } catch (e: Throwable) {
                                // Any throwable in setup, including from the non-null assertions,
                                // is reported as error -1 with its text instead of escaping into
                                // the Bluetooth thread.
                                session.callback?.onError(-1, e.toString())
                            }
                        }
                        Log.i("g", "onServicesDiscovered : $status")
                        // Returning here skips the retry below, which is meant only for failed
                        // discovery or a missing listener.
                        return
                    }
                }
                // The discoverServices call inside the message starts a new discovery, and its
                // boolean result is logged after the status.
                Log.w("g", "discoverServices fail try again: $status${gatt.discoverServices()}")
            }
            else -> super.onServicesDiscovered(gatt, status) } }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) { when (kind) {
            // A failed MTU change leaves conn.mtu at a fixed 235 instead of the requested size.
            2 -> { super.onMtuChanged(gatt, mtu, status); println("onMtuChanged $mtu $status"); val conn = owner as BleConnection; if (status == BluetoothGatt.GATT_SUCCESS) { conn.mtu = mtu; println("BleServiceonMtuChanged success MTU = $mtu") } else { conn.mtu = 235; Log.d("BleService", "onMtuChanged fail ") } }
            else -> super.onMtuChanged(gatt, mtu, status) } }
}
