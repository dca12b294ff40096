/*
 * Rebuilds ConfigItem.RadioGroup from a Parcel.
 */
package com.melravel.reefcolor.ui

import android.os.Parcel
import android.os.Parcelable
import com.melravel.reefcolor.model.entity.SettingConfigParam

class RadioGroupCreator : Parcelable.Creator<ConfigItem.RadioGroup> {
    override fun createFromParcel(parcel: Parcel): ConfigItem.RadioGroup {
        // Fields are read in a fixed order: a string, an option count, that many RadioOptionRes
        // entries, an int, a second string, then a SettingConfigParam. The writer must use the
        // same order. A null for either string throws at the !! below.
        val readString = parcel.readString()
        val readInt = parcel.readInt()
        val listStep = ArrayList<RadioOptionRes>(readInt)
        var listStepIndex = 0
        // The loop reads exactly readInt options, so a count of 0 gives an empty list. A negative
        // count makes the ArrayList constructor throw.
        while (listStepIndex != readInt) {
            listStep.add(RadioOptionRes.CREATOR.createFromParcel(parcel))
            listStepIndex++
        }
        val readInt2 = parcel.readInt()
        return ConfigItem.RadioGroup(readString!!, listStep, readInt2, parcel.readString()!!, SettingConfigParam.CREATOR.createFromParcel(parcel))
    }
    override fun newArray(size: Int): Array<ConfigItem.RadioGroup?> {
        return arrayOfNulls(size)
    }
}
