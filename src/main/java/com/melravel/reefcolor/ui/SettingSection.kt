/*
 * Parcelable settings section: a title resource, an optional description resource and the
 * section's items, written in that order.
 */
package com.melravel.reefcolor.ui

import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelCreatorFactory

data class SettingSection(
    val titleRes: Int,
    val descriptionRes: Int?,
    val items: List<Parcelable>
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(titleRes)
        // A 0/1 flag comes before the optional int. For example, null writes only 0 and 5 writes 1
        // then 5, so the reader knows whether a value follows.
        if (descriptionRes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(descriptionRes)
        }
        // The count comes first, so the reader knows how many parcelables to read.
        dest.writeInt(items.size)
        items.forEach { dest.writeParcelable(it, flags) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SettingSection> = ParcelCreatorFactory(22)
    }
}
