/*
 * Carries a device's address, identity and version as a Parcelable. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order: address, then the nested
 * identity, then version. Any mismatch misreads every field after it.
 */
package com.melravel.reefcolor.model.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class SettingConfigParam(
    val deviceAddress: String?,
    val deviceIdentity: DeviceIdentity,
    val deviceVersion: String?
) : Parcelable {

    /**
     * Computed from the identity on each access, so it is never written to the parcel.
     */
    val deviceName: String
        get() = deviceIdentity.identityName

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceAddress)
        deviceIdentity.writeToParcel(parcel, flags)
        parcel.writeString(deviceVersion)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<SettingConfigParam> {
        /**
         * The identity is read with the parcelize-generated creator, so its layout must match what
         * DeviceIdentity.writeToParcel wrote.
         */
        override fun createFromParcel(parcel: Parcel): SettingConfigParam {
            return SettingConfigParam(
                parcel.readString(),
                kotlinx.parcelize.parcelableCreator<DeviceIdentity>().createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SettingConfigParam?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingConfigParam> = Creator()
    }
}
