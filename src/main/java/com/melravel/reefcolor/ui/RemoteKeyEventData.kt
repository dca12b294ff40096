package com.melravel.reefcolor.ui

import android.bluetooth.BluetoothDevice

/**
 * 封装一次 remote key 事件的上下文信息。
 */
data class RemoteKeyEventData(
    val event: MainViewModel.RemoteKeyEvent,
    val device: BluetoothDevice,
    val level: Byte?
)
