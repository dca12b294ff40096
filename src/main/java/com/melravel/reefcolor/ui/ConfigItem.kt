/*
 * Defines four kinds of configuration item (text, switch, slider and radio group) as Parcelable
 * data classes, so they can travel through a Parcel. Each subtype writes its fields in a fixed
 * order in writeToParcel, and its Parcel constructor reads them back in exactly that order. Any
 * field that is added, removed or reordered must therefore change on both sides together. Nested
 * SettingConfigParam and RadioOptionRes values are written inline by their own writeToParcel and
 * read straight back, with no class marker. Each CREATOR companion builds instances through that
 * constructor.
 */
package com.melravel.reefcolor.ui

import android.os.Parcel
import android.os.Parcelable
import com.melravel.reefcolor.model.entity.SettingConfigParam
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The base holds no state, so each subtype carries its own copy of the shared fields such as key
 * and analyticName.
 */
abstract class ConfigItem : Parcelable {
    data class Text(
        val key: String,
        val titleRes: Int,
        val descriptionRes: Int?,
        val analyticName: String
    ) : ConfigItem() {
        /**
         * Kotlin evaluates these arguments left to right, which keeps the reads in step with the
         * write order. The !! throws if the parcel holds a null string. For descriptionRes, a flag
         * of 0 gives null and any other flag reads the next int; 7 is written as 1 then 7.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()!!
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            parcel.writeInt(titleRes)
            // Nullable int: presence flag, then the value
            if (descriptionRes == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(descriptionRes)
            }
            parcel.writeString(analyticName)
        }

        /**
         * The companion is named CREATOR so the framework finds it as the class's static CREATOR
         * field when unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<Text> {
            override fun createFromParcel(parcel: Parcel): Text {
                return Text(parcel)
            }

            override fun newArray(size: Int): Array<Text?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Switch(
        val key: String,
        val titleRes: Int,
        val descriptionRes: Int?,
        val defaultValue: Boolean,
        val analyticName: String,
        val settingConfigParam: SettingConfigParam
    ) : ConfigItem() {
        /**
         * The Boolean comes back from an int, and any nonzero value reads as true.
         * SettingConfigParam is read with its CREATOR at the same position where writeToParcel
         * appended it.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readString()!!,
            SettingConfigParam.CREATOR.createFromParcel(parcel)
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            parcel.writeInt(titleRes)
            if (descriptionRes == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(descriptionRes)
            }
            parcel.writeInt(if (defaultValue) 1 else 0)
            parcel.writeString(analyticName)
            settingConfigParam.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<Switch> {
            override fun createFromParcel(parcel: Parcel): Switch {
                return Switch(parcel)
            }

            override fun newArray(size: Int): Array<Switch?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Slider(
        val key: String,
        val titleRes: Int,
        val descriptionRes: Int?,
        val minValue: Int,
        val maxValue: Int,
        val defaultValue: Int,
        val unit: String,
        val analyticName: String,
        val settingConfigParam: SettingConfigParam,
        val onValueChanged: ((Int) -> Unit)?
    ) : ConfigItem() {
        /**
         * The unchecked cast applies to the last argument, which reads back whatever writeToParcel
         * wrote with writeSerializable, possibly null.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            SettingConfigParam.CREATOR.createFromParcel(parcel),
            parcel.readSerializable() as ((Int) -> Unit)?
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            parcel.writeInt(titleRes)
            if (descriptionRes == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(descriptionRes)
            }
            parcel.writeInt(minValue)
            parcel.writeInt(maxValue)
            parcel.writeInt(defaultValue)
            parcel.writeString(unit)
            parcel.writeString(analyticName)
            settingConfigParam.writeToParcel(parcel, flags)
            // Written last, to match the final read in the constructor. A null value, or one that
            // cannot be serialized, is written and read back as null.
            parcel.writeSerializable(serializableOrNull(onValueChanged))
        }

        /**
         * This tests serializability by writing the value to a throwaway byte stream and then
         * discarding the bytes. A lambda that is not Serializable fails the as? and gives null. A
         * Serializable one that captures something unserializable makes writeObject throw
         * NotSerializableException, which is an IOException, and also gives null.
         */
        private fun serializableOrNull(value: ((Int) -> Unit)?): Serializable? {
            val candidate = value as? Serializable ?: return null
            return try {
                ObjectOutputStream(ByteArrayOutputStream()).use { it.writeObject(candidate) }
                candidate
            } catch (e: IOException) {
                null
            }
        }

        companion object CREATOR : Parcelable.Creator<Slider> {
            override fun createFromParcel(parcel: Parcel): Slider {
                return Slider(parcel)
            }

            override fun newArray(size: Int): Array<Slider?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class RadioGroup(
        @JvmField val key: String,
        val options: List<RadioOptionRes>,
        val defaultValue: Int,
        @JvmField val analyticName: String,
        @JvmField val settingConfigParam: SettingConfigParam
    ) : ConfigItem() {
        /**
         * The option count is read first. MutableList then runs the lambda once per index, in
         * order, so each call reads one RadioOptionRes record. With 3 options the parcel holds 3
         * followed by three records. A count of 0 gives an empty list.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            MutableList(parcel.readInt()) {
                RadioOptionRes(parcel)
            },
            parcel.readInt(),
            parcel.readString()!!,
            SettingConfigParam.CREATOR.createFromParcel(parcel)
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            // The size has to come before the items, because the constructor needs the count
            // before it reads them.
            parcel.writeInt(options.size)
            options.forEach {
                it.writeToParcel(parcel, flags)
            }
            parcel.writeInt(defaultValue)
            parcel.writeString(analyticName)
            settingConfigParam.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<RadioGroup> {
            override fun createFromParcel(parcel: Parcel): RadioGroup {
                return RadioGroup(parcel)
            }

            override fun newArray(size: Int): Array<RadioGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
