/*
 * Describes one entry in the device list, using resource ids for its titles and icons, and
 * implements Parcelable by hand. writeToParcel and the Parcel constructor must handle the fields
 * in the same order. The Bluetooth device is never written, so a copy read back from a Parcel
 * always has it null.
 */
package com.melravel.reefcolor.model.entity

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable

/**
 * 设备信息类，用于展示设备列表
 * @param name 设备固件名称
 * @param title 设备名称
 * @param subTitle 设备副标题
 * @param icon 设备列表中展示的大图
 * @param smallIcon 设备列表中展示的小图标
 * @param gifIcon GIF 动画图标
 * @param address 蓝牙设备地址
 * @param bluetoothDevice 蓝牙设备实例
 * @param isConnected 是否已连接
 */
data class DeviceInfo(
    val name: String,
    val title: Int,
    val subTitle: Int = 0,
    val icon: Int,
    val smallIcon: Int = 0,
    val gifIcon: Int = 0,
    val switchableIconResList: List<Int> = emptyList(),
    val address: String? = null,
    var bluetoothDevice: BluetoothDevice? = null,
    val isConnected:Boolean = false
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them. A null name becomes an empty
     * string, and a null int array becomes an empty list.
     */
    constructor(parcel: Parcel) : this(
        name = parcel.readString() ?: "",
        title = parcel.readInt(),
        subTitle = parcel.readInt(),
        icon = parcel.readInt(),
        smallIcon = parcel.readInt(),
        gifIcon = parcel.readInt(),
        switchableIconResList = parcel.createIntArray()?.toList().orEmpty(),
        address = parcel.readString(),
        bluetoothDevice = null, // 蓝牙设备不写入 Parcel
        isConnected =  parcel.readByte()!=0.toByte()
    )

    /**
     * True when at least one alternate icon resource is listed.
     */
    val supportsMultiImageSwitch: Boolean
        get() = switchableIconResList.isNotEmpty()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(title)
        parcel.writeInt(subTitle)
        parcel.writeInt(icon)
        parcel.writeInt(smallIcon)
        parcel.writeInt(gifIcon)
        // Written as an int array so createIntArray can read it back for the list.
        parcel.writeIntArray(switchableIconResList.toIntArray())
        parcel.writeString(address)
        // The flag is written as one byte, 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (isConnected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo {
            return DeviceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
