/*
 * Parcelable radio choice: a title resource, a stored value and an analytic name.
 */
package com.melravel.reefcolor.ui

import android.os.Parcel
import android.os.Parcelable

data class RadioOptionRes(val titleRes: Int, @JvmField val value: Int, val analyticName: String) : Parcelable {
    // Fields are read in the order writeToParcel writes them.
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(titleRes)
        parcel.writeInt(value)
        parcel.writeString(analyticName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RadioOptionRes> {
        override fun createFromParcel(parcel: Parcel): RadioOptionRes = RadioOptionRes(parcel)

        override fun newArray(size: Int): Array<RadioOptionRes?> = arrayOfNulls(size)
    }
}
