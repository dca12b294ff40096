/*
 * Runs one GATT exchange that reads a device's firmware version, taking DeviceOtaManager through
 * connection, service discovery, enabling notifications, a posted command and the notified reply.
 * Every ending, success or failure, goes through finish, which disconnects and reports once.
 */
package com.melravel.reefcolor.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.util.Log
import app.device.MediaImageUtils
import app.ui.callbacks.ActionRunnable
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * WS version query: on the OTA service (fab0) notifications of fab3 are enabled, the version
 * command is written to fab1 (ActionRunnable kind 1) and the reply's bytes 2 and 3 give the
 * version. [done] is shared with the timeout, so only the first outcome reaches [onResult].
 */
@SuppressLint("MissingPermission")
class WsVersionGattCallback(
    val manager: DeviceOtaManager,
    val done: Ref.BooleanRef,
    val onResult: (Result<String>) -> Unit,
    val address: String,
    val handler: Handler,
) : BluetoothGattCallback() {

    /**
     * Once done is set, later outcomes do nothing; removing all callbacks and messages also drops
     * anything still posted on this handler, such as the queued command runnable.
     */
    private fun finish(result: Result<String>) {
        if (done.element) return
        done.element = true
        handler.removeCallbacksAndMessages(null)
        manager.disconnect()
        onResult(result)
    }

    /**
     * A disconnect before any reply ends the query as a failure; the disconnect that finish itself
     * starts lands here too but then only clears the connected flag.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            manager.connected = true
            gatt.discoverServices()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            manager.connected = false
            finish(Result.failure(Exception("$address disconnected: $status")))
        }
    }

    /**
     * Both the write characteristic and the notify descriptor are required; writing the standard
     * 0x2902 configuration descriptor is what later brings onDescriptorWrite.
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val service = gatt.getService(DeviceOtaManager.otaServiceUuid)
        val write = service?.getCharacteristic(DeviceOtaManager.otaWriteUuid)
        val notify = service?.getCharacteristic(DeviceOtaManager.otaNotifyUuid)
        val descriptor = notify?.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
        if (write == null || descriptor == null) {
            Log.w("DeviceOtaManager", "设备不支持OTA服务")
            finish(Result.failure(Exception("OTA service not found")))
            return
        }
        manager.writeCharacteristic = write
        manager.notifyCharacteristic = notify
        gatt.setCharacteristicNotification(notify, true)
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(descriptor)
    }

    // Once notifications are on, the version command is sent on the handler's thread.
    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        handler.post(ActionRunnable(done, manager, 1, gatt))
    }

    @Deprecated("Deprecated in Java")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value ?: return
        // Only packets on the notify characteristic that hold at least four bytes and start with
        // the version command's first byte are taken; anything else is ignored and the wait goes
        // on.
        if (characteristic.uuid != DeviceOtaManager.otaNotifyUuid || value.size < 4 || value[0] != DeviceOtaManager.versionPacket[0]) return
        finish(Result.success(MediaImageUtils.bytesToVersionString(value[2], value[3])))
    }
}
