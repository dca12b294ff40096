/*
 * Performs a one-shot GATT read: connect, discover services, read the firmware_param
 * characteristic, then finish with either its hex value or a failure. Every outcome goes through
 * finish. It cancels the pending timeout on handler, then hands the shared completed flag, gatt
 * reference, continuation and result to resumeAndClose.
 */
package app.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.os.Handler
import com.melravel.reefcolor.utils.FirmwareParamBleReader as BleGattHelper
import kotlin.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/** Reads the firmware_param characteristic and resumes the pending read with its hex value. */
@SuppressLint("MissingPermission")
class FirmwareGattCallback(
    val handler: Handler,
    val timeout: FirmwareParamTimeout,
    val completed: Ref.BooleanRef,
    val gattRef: Ref.ObjectRef<BluetoothGatt?>,
    val continuation: CancellableContinuation<Result<String>>,
) : BluetoothGattCallback() {

    private fun finish(result: Result<String>) {
        handler.removeCallbacks(timeout)
        BleGattHelper.resumeAndClose(completed, gattRef, continuation, result)
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // Only connected and disconnected states act. A disconnect at any stage ends the read as a
        // failure carrying the GATT status, and other states are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices()
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) finish(Result.failure(IllegalStateException("disconnected: $status")))
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val characteristic = gatt.getService(BleGattHelper.SERVICE_UUID)?.getCharacteristic(BleGattHelper.CHARACTERISTIC_UUID)
        // The discovery status is not checked. A missing service or characteristic, or a read that
        // could not be started, fails at once.
        if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
            finish(Result.failure(IllegalStateException("firmware_param characteristic not found")))
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Each byte becomes two uppercase hex digits, so bytes 0x0A and 0xFF give "0AFF"; a
            // null value gives an empty string.
            finish(Result.success((characteristic.value ?: ByteArray(0)).joinToString("") { "%02X".format(it) }))
        } else {
            finish(Result.failure(IllegalStateException("firmware_param read failed: $status")))
        }
    }
}
