/*
 * Parcelable description of a whole settings screen: a title, an optional device image, the
 * sections, a storage key and the style flag that SettingsActivity reads.
 */
package com.melravel.reefcolor.ui

import android.os.Parcel
import android.os.Parcelable
import parcel.ParcelCreatorFactory

data class SettingsConfig(
    val titleRes: Int,
    val deviceImageRes: Int? = null,
    val sections: List<SettingSection>,
    val storageKey: String = "",
    val newStyle: Boolean = false
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(titleRes)
        // deviceImageRes uses the same 0/1 presence flag that SettingSection uses for its
        // description.
        if (deviceImageRes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(deviceImageRes)
        }
        dest.writeInt(sections.size)
        // Sections go inline through writeToParcel rather than writeParcelable, so no class name
        // comes before each one. The reader must rebuild them in place right after the count.
        sections.forEach { it.writeToParcel(dest, flags) }
        dest.writeString(storageKey)
        // The Boolean is stored as the int 1 or 0.
        dest.writeInt(if (newStyle) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingsConfig> = ParcelCreatorFactory(23)
    }
}
