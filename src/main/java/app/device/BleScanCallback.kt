/*
 * Receives BLE scan results, records each device's name, address and raw advertisement bytes in
 * DeviceRegistry under a source label, then hands the result to BluetoothScannerManager together
 * with the owning manager.
 */
package app.device

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import app.logging.RenderRegistry
import com.melravel.reefcolor.model.entity.DeviceIdentity

class BleScanCallback(private val manager: BluetoothScannerManager) : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // The advertised name wins over the device's own name; either one, like the scan
            // record bytes, can be null.
            DeviceRegistry.recordAdvertisingField(DeviceIdentity(result.scanRecord?.deviceName?:  result.device.name, result.device.address), "BLE_SCAN",result.scanRecord?.bytes)
            // 调用外部回调
            BluetoothScannerManager.onScanResult(manager, result)
        }
        
        override fun onBatchScanResults(results: MutableList<ScanResult>) {

            // 处理批量结果
            results.forEach { result ->
                // 记录制造商数据

                DeviceRegistry.recordAdvertisingField(DeviceIdentity(result.scanRecord?.deviceName?:  result.device.name, result.device.address), "BLE_BATCH_SCAN",result.scanRecord?.bytes)

                BluetoothScannerManager.onScanResult(manager, result)
            }
            
        }
        
        /**
         * Failures are only logged; no retry or callback follows.
         */
        override fun onScanFailed(errorCode: Int) {
            RenderRegistry.helper.tag("BluetoothScannerManager")
            RenderRegistry.helper.warn("BLE scan failed when reading manufacturer data: errorCode=$errorCode")

        }
    }
