/*
 * Runnable that, when it runs, fails a pending firmware parameter read by passing a failure Result
 * to BleGattHelper.resumeAndClose.
 */
package app.device

import android.bluetooth.BluetoothGatt
import com.melravel.reefcolor.utils.FirmwareParamBleReader as BleGattHelper
import kotlin.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/** Fails the pending firmware_param read when it times out. */
class FirmwareParamTimeout(
    val timedOutFlag: Ref.BooleanRef,
    val resultRef: Ref.ObjectRef<BluetoothGatt?>,
    val continuation: CancellableContinuation<Result<String>>,
) : Runnable {
    /**
     * The flag and GATT reference go to resumeAndClose along with an IllegalStateException
     * failure.
     */
    override fun run() { BleGattHelper.resumeAndClose(timedOutFlag, resultRef, continuation, Result.failure(IllegalStateException("firmware_param读取超时"))) }
}
