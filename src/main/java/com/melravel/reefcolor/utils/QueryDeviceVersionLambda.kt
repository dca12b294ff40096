/*
 * Suspends until manager.performActualQuery returns for the device and passes its result through
 * unchanged.
 */
package com.melravel.reefcolor.utils

import android.bluetooth.BluetoothDevice

internal suspend fun queryDeviceVersionLambda(manager: DeviceOtaManager, device: BluetoothDevice): Any? {
    return manager.performActualQuery(device)
}
