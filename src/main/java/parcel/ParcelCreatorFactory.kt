package parcel

import android.os.Parcel
import android.os.Parcelable
import com.melravel.reefcolor.ui.SelectionItem
import com.melravel.reefcolor.ui.SettingSection
import com.melravel.reefcolor.ui.SettingsConfig

/**
 * One creator for the settings screen's parcelables, chosen by kind: 21 SelectionItem, 22
 * SettingSection, 23 SettingsConfig. Each reads the fields in the order its writeToParcel wrote them.
 */
@Suppress("UNCHECKED_CAST")
class ParcelCreatorFactory<T>(private val kind: Int) : Parcelable.Creator<T> {
    override fun createFromParcel(parcel: Parcel): T = when (kind) {
        21 -> SelectionItem(parcel.readString()!!, parcel.readString()!!)
        22 -> SettingSection(
            parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            List(parcel.readInt()) { parcel.readParcelable<Parcelable>(SettingSection::class.java.classLoader)!! }
        )
        else -> SettingsConfig(
            parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            List(parcel.readInt()) { SettingSection.CREATOR.createFromParcel(parcel) },
            parcel.readString()!!,
            parcel.readInt() != 0
        )
    } as T

    override fun newArray(size: Int): Array<T?> = arrayOfNulls<Any>(size) as Array<T?>
}
