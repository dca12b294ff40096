/*
 * Parcelable id and text pair for one selection-list row; id is written before displayText, and
 * CREATOR must read them back in that same order.
 */
package com.melravel.reefcolor.ui

import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelCreatorFactory

data class SelectionItem(
    val id: String,
    val displayText: String
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeString(id); dest.writeString(displayText)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SelectionItem> = ParcelCreatorFactory(21)
    }
}
