/*
 * Receives GATT events for DeviceProtocolManager and writes their results back into its fields. A
 * connection starts service discovery. Discovery picks the service and characteristics by device
 * kind and protocol type, enables notifications or indications on the state characteristic, and
 * posts DispatchRunnable 500 ms later to finish setup. Notifications and reads from both the older
 * and the newer Android callback signatures go to the manager's handlers. A disconnect clears the
 * zoom state, the cached firmware parameters for the address and the remote-control link before it
 * closes the GATT.
 */
package com.melravel.reefcolor.utils

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.util.Log
import app.logging.RenderRegistry
import app.ota.DispatchRunnable

class DeviceProtocolGattCallback(
    val manager: DeviceProtocolManager
) : BluetoothGattCallback() {

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        val protocolManager = manager
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.debug("协议设备已连接")
                protocolManager.connected = true
                // Characteristics can be used only after discovery, which continues in
                // onServicesDiscovered.
                gatt.discoverServices()
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.debug("协议设备已断开")
                protocolManager.connected = false
                protocolManager.stopHeartbeat()

                // Both zoom fields are cleared, so nothing from this link carries over to the next
                // connection.
                protocolManager.zoomState = null
                protocolManager.lastZoomStateData = null
                // Cached firmware parameters are evicted only when an address is known. If
                // getFirmwareParamManager returns null, nothing is evicted.
                val forgetAddress = protocolManager.deviceAddress
                if (forgetAddress != null) {
                    protocolManager.getFirmwareParamManager()?.evictParam(forgetAddress)
                }

                val cnt = protocolManager.listener

                if (cnt != null) {
                    // The listener must be a RemoteControlManager, because any other type throws
                    // ClassCastException here. isReconnecting is reset, the disconnect is reported
                    // only when a device was recorded, and connectedDevice is cleared in every
                    // case.
                    val remoteManager = cnt as RemoteControlManager
                    remoteManager.isReconnecting = false
                    val device = remoteManager.connectedDevice
                    if (device != null) {
                        remoteManager.listener?.onDeviceDisconnected(device)
                        RenderRegistry.helper.tag("RemoteControlManager")
                        RenderRegistry.helper.info("Remote control device disconnected: ${device.getName()}")
                    }
                    remoteManager.connectedDevice = null
                }

                // Every disconnect event closes this GATT client, whatever its status value.
                gatt.close()
            }
        }
    }

    /**
     * Older callback form, used before Android 13, where the payload is read from the
     * characteristic. A null UUID or value is ignored.
     */
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ) {
        super.onCharacteristicChanged(gatt, characteristic)
        characteristic?.uuid?.let { uuid ->
            characteristic.value?.let { value ->
                manager.handleCharacteristicNotify(uuid, value)
            }
        }
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        super.onCharacteristicRead(gatt, characteristic, status)
        characteristic?.uuid?.let { uuid ->
            manager.handleCharacteristicRead(uuid, characteristic.value, status)
        }
    }

    /**
     * Newer form that delivers the value directly. Like the older form, it passes the status on
     * unchecked to handleCharacteristicRead.
     */
    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
        status: Int
    ) {
        manager.handleCharacteristicRead(characteristic.uuid, value, status)
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        manager.handleCharacteristicNotify(characteristic.uuid, value)
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        val protocolManager = manager
        // A failed write is only logged, so no state read follows it.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e("DeviceProtocolManager", "协议指令写入状态异常: $status")
            return
        }
        // For zoom fill lights, every successful write to the zoom command characteristic is
        // followed by a read of the state characteristic. The value comes back through
        // onCharacteristicRead.
        if (protocolManager.isZoomFillLight() && characteristic.uuid == DeviceProtocolManager.zoomWriteCharacteristicUuid) {
            val stateCharacteristic = protocolManager.stateCharacteristic
            if (stateCharacteristic != null) {
                val readResult = gatt.readCharacteristic(stateCharacteristic)
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: FF02写入成功后主动读取FF01 readResult=$readResult address=${protocolManager.deviceAddress}")
            }
        }
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ) {
        // Only logs the status and descriptor UUID. The next setup step is started by the 500 ms
        // post at the end of discovery, not by this callback.
        super.onDescriptorWrite(gatt, descriptor, status)
        Log.e("DeviceProtocolManager", "协议onDescriptorWrite状态: $status ${descriptor?.uuid.toString()}")
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val protocolManager = manager
        // A discovery failure, a missing service, or a missing command or state characteristic
        // disconnects and returns before notifications are set up or DispatchRunnable is posted.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.error("协议服务发现失败")
            protocolManager.disconnect()
            return
        }

        // All three UUIDs use the same test. Zoom fill lights use the zoom service, the state
        // characteristic as the read side and the zoom write characteristic. Other devices use the
        // generic service with its notify and write characteristics.
        val serviceUuid = if (protocolManager.isZoomFillLight()) DeviceProtocolManager.zoomServiceUuid else DeviceProtocolManager.serviceUuid
        val read = if (protocolManager.isZoomFillLight()) DeviceProtocolManager.stateCharacteristicUuid else DeviceProtocolManager.notifyCharacteristicUuid
        val write = if (protocolManager.isZoomFillLight()) DeviceProtocolManager.zoomWriteCharacteristicUuid else DeviceProtocolManager.writeCharacteristicUuid

        val service = gatt.getService(serviceUuid)
        if (service == null) {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.error("设备不支持协议服务: $serviceUuid")
            protocolManager.disconnect()
            return
        }

        protocolManager.commandCharacteristic = service.getCharacteristic(write)
        protocolManager.stateCharacteristic = service.getCharacteristic(read)
        // The parameter characteristic is looked up only for LEGACY, and other protocols get null.
        // Its absence does not stop setup, because only the command and state characteristics are
        // checked.
        protocolManager.paramCharacteristic = if (protocolManager.protocolType == DeviceProtocolManager.ProtocolType.LEGACY) {
            service.getCharacteristic(DeviceProtocolManager.paramCharacteristicUuid)
        } else {
            null
        }

        if (protocolManager.commandCharacteristic == null || protocolManager.stateCharacteristic == null) {
            RenderRegistry.helper.tag("DeviceProtocolManager")
            RenderRegistry.helper.error("协议特征未找到: read=$read write=$write")
            protocolManager.disconnect()
            return
        }

        RenderRegistry.helper.tag("DeviceProtocolManager")
        RenderRegistry.helper.debug("ZOOM_FILL_LIGHT链路: 协议特征已找到 type=${protocolManager.protocolType} address=${protocolManager.deviceAddress} service=$serviceUuid read=$read write=$write")

        val readCharacteristic = protocolManager.stateCharacteristic
        if (readCharacteristic != null) {
            // setCharacteristicNotification only enables delivery on the phone side. The device
            // starts sending once the client configuration descriptor is written below.
            val notificationResult = gatt.setCharacteristicNotification(readCharacteristic, true)
            val descriptor = readCharacteristic.getDescriptor(DeviceProtocolManager.clientConfigDescriptorUuid)
            // When the descriptor is missing, the error is logged but setup goes on and
            // DispatchRunnable is still posted.
            if (descriptor == null) {
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.error("未找到通知描述符: ${readCharacteristic.uuid}")
            } else {
                // Prefer indications when the characteristic supports them
                val desc = readCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE
                // Example: properties 0x12 (read and notify) mask to 0, so notifications are
                // enabled. Properties 0x22 or 0x32 mask to 0x20, so indications are enabled, even
                // when notify is also offered.
                descriptor.value = if (desc != 0) {
                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                } else {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                }
                // The boolean only says whether the write was started, and it is logged, not
                // checked.
                val writeResult = gatt.writeDescriptor(descriptor)
                RenderRegistry.helper.tag("DeviceProtocolManager")
                RenderRegistry.helper.debug("启用协议通知: characteristic=${readCharacteristic.uuid}, writeResult=$writeResult, setNotificationResult=$notificationResult")
            }
        }

        // Android GATT runs one operation at a time, so the first command waits 500 ms past the
        // descriptor write; then the device counts as connected (DispatchRunnable kind 4: zoom fill
        // lights read their state, other devices their firmware parameters and start the heartbeat).
        protocolManager.mainHandler.postDelayed(DispatchRunnable(protocolManager, 4), 500L)
    }
}
