/*
 * Connects to a BLE device and suspends until one Result<String> is delivered, with a 2-second
 * main-looper timeout as a fallback. readAsHex creates a shared completion flag and GATT holder
 * and passes them, with the continuation, to both the timeout runnable and the GATT callback.
 * resumeAndClose is the single exit: it sets the flag, tears down the connection and resumes once,
 * while caller cancellation instead removes the timeout and closes the GATT.
 */
package com.melravel.reefcolor.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.device.FirmwareGattCallback
import app.device.FirmwareParamTimeout
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 通过 BLE GATT 读取固件参数（带超时）。
 */
object FirmwareParamBleReader {

    // Service UUID
    val SERVICE_UUID: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")

    // Characteristic UUID
    val CHARACTERISTIC_UUID: UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb")

    // Client Characteristic Configuration Descriptor (CCCD) UUID
    // 用于启用 Notify 功能的标准 BLE UUID
    val CLIENT_CONFIG_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * 结束读取：断开并关闭 GATT，协程只恢复一次。
     */
    @JvmStatic
    fun resumeAndClose(
        completed: Ref.BooleanRef,
        gattRef: Ref.ObjectRef<BluetoothGatt?>,
        cont: CancellableContinuation<Result<String>>,
        result: Result<String>
    ) {
        // The flag is checked and set before teardown, so a later caller, such as the timeout
        // firing after the callback finished, does nothing and the continuation is never resumed
        // twice.
        if (!completed.element) {
            completed.element = true
            runCatching { gattRef.element?.disconnect(); gattRef.element?.close() }
            if (cont.isActive) cont.resume(result)
        }
    }

    /**
     * 连接设备并通过 GATT 读取固件参数（十六进制），超时时间 2 秒。
     */
    @SuppressLint("MissingPermission")
    suspend fun readAsHex(context: Context, device: BluetoothDevice): Result<String> = suspendCancellableCoroutine { cont ->
        val appCtx = context.applicationContext
        // These are holders rather than plain locals so the timeout, the callback and the
        // cancellation handler share one GATT object and one flag. gattRef is filled only after
        // connectGatt returns.
        val gattRef = Ref.ObjectRef<BluetoothGatt?>()
        val completed = Ref.BooleanRef()

        // Step 1: 设置超时
        val timeout = FirmwareParamTimeout(completed, gattRef, cont)
        
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(timeout, 2000)
        
        // Step 2: 注册取消时执行的清理函数
        cont.invokeOnCancellation { 
            // Cancellation does not go through resumeAndClose, so the pending timeout is removed
            // and the connection closed here.
            handler.removeCallbacks(timeout)
            gattRef.element?.let { g -> runCatching { g.disconnect(); g.close() } }
        }

        // Step 3: 创建GATT连接回调并启动连接
        gattRef.element = device.connectGatt(
            appCtx, 
            false, 
            FirmwareGattCallback(handler, timeout, completed, gattRef, cont)
        )
    }

}
