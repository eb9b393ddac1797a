/*
 * Holds optional configuration overrides whose properties map to snake_case Firestore field names,
 * and converts them to and from an Android Parcel. writeToParcel writes the fields in a fixed
 * order, marking most nullable values with a 0/1 presence int. Creator.createFromParcel reads them
 * back in exactly that order, so any field change must be made in both methods together.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class ConfigOverrides(
    @get:PropertyName("checkin_config")
    @set:PropertyName("checkin_config")
    var checkin_config: CheckInConfig? = null,

    @get:PropertyName("cal_config")
    @set:PropertyName("cal_config")
    var calConfig: CalConfig? = null,

    @get:PropertyName("questionnaire")
    @set:PropertyName("questionnaire")
    var questionnaire: OnBoardingData? = null,

    @get:PropertyName("explore_config")
    @set:PropertyName("explore_config")
    var exploreConfig: HashMap<String, ExploreConfig>? = null,

    @get:PropertyName("explore_settings")
    @set:PropertyName("explore_settings")
    var explore_settings: ExploreSetting? = null,

    @get:PropertyName("activities")
    @set:PropertyName("activities")
    var activities: List<String>? = ArrayList(),

    @get:PropertyName("dm_is_support_channel")
    @set:PropertyName("dm_is_support_channel")
    var dm_is_support_channel: Boolean? = null,

    @get:PropertyName("ex_modules")
    @set:PropertyName("ex_modules")
    var exModules: List<String>? = null,

    @get:PropertyName("rm_formula")
    @set:PropertyName("rm_formula")
    var rmFormula: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // No presence flag is written here because writeSerializable records null itself, so the
        // reader casts the result to a nullable type.
        parcel.writeSerializable(checkin_config)

        // A 0 means null; a 1 means the nested object follows, and CalConfig.CREATOR reads it
        // back.
        if (calConfig == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            calConfig!!.writeToParcel(parcel, flags)
        }

        if (questionnaire == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            questionnaire!!.writeToParcel(parcel, flags)
        }

        if (exploreConfig == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The entry count goes before the pairs so the reader knows how many to consume. For
            // example, two entries write 1, 2, key, value, key, value.
            parcel.writeInt(exploreConfig!!.size)
            for (entry in exploreConfig!!.entries) {
                parcel.writeString(entry.key)
                parcel.writeSerializable(entry.value)
            }
        }

        if (explore_settings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            explore_settings!!.writeToParcel(parcel, flags)
        }

        // writeStringList records a null list itself, so neither this list nor exModules needs a
        // presence flag.
        parcel.writeStringList(activities)

        if (dm_is_support_channel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean is stored as a second int, so a present true writes 1 then 1, and a
            // present false writes 1 then 0.
            parcel.writeInt(if (dm_is_support_channel!!) 1 else 0)
        }

        parcel.writeStringList(exModules)
        parcel.writeString(rmFormula)
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ConfigOverrides> {
        override fun createFromParcel(parcel: Parcel): ConfigOverrides {
            // Reads must follow the same order as writeToParcel, or every later value is read from
            // the wrong position.
            val checkinConfig = parcel.readSerializable() as CheckInConfig?

            val calConfig = if (parcel.readInt() == 0) {
                null
            } else {
                CalConfig.CREATOR.createFromParcel(parcel)
            }

            val questionnaire = if (parcel.readInt() == 0) {
                null
            } else {
                OnBoardingData.CREATOR.createFromParcel(parcel)
            }

            val exploreConfig = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                HashMap<String, ExploreConfig>(size).apply {
                    repeat(size) {
                        // The key is asserted non-null, so a null key string in the parcel throws
                        // here.
                        put(parcel.readString()!!, parcel.readSerializable() as ExploreConfig)
                    }
                }
            }

            val exploreSettings = if (parcel.readInt() == 0) {
                null
            } else {
                ExploreSetting.CREATOR.createFromParcel(parcel)
            }

            val activities = parcel.createStringArrayList()

            val dmIsSupportChannel = if (parcel.readInt() == 0) {
                null
            } else {
                // Any nonzero value reads as true.
                parcel.readInt() != 0
            }

            val exModules = parcel.createStringArrayList()
            val rmFormula = parcel.readString()

            return ConfigOverrides(
                checkinConfig,
                calConfig,
                questionnaire,
                exploreConfig,
                exploreSettings,
                activities,
                dmIsSupportChannel,
                exModules,
                rmFormula
            )
        }

        override fun newArray(size: Int): Array<ConfigOverrides?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigOverrides> = Creator()
    }
}
