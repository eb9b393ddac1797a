/*
 * Builds a check-in's photos from a loosely typed Firestore map and carries them between Android
 * components as a Parcelable. make does the map reading. writeToParcel and createFromParcel have
 * to agree on field order: aspect, identifier and the pose count, then for each pose its key,
 * completed flag, image data and identifier.
 */
package com.seltafen.repository.platform.data.domain.checkin

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.platform.data.common.boolify
import com.seltafen.repository.platform.data.common.doublify
import com.seltafen.repository.platform.data.common.stringify

/**
 * A check-in's photos: the shared aspect and identifier, and one pose photo per pose key.
 */
data class FDCheckInPhotos(
    val aspect: Double?,
    val identifier: String?,
    val poses: Map<String, FDCheckInPose>
) : Parcelable {

    /**
     * writeValue is used for the nullable aspect and completed so that a null survives the round
     * trip; writeString also accepts null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(aspect)
        parcel.writeString(identifier)
        // The count tells createFromParcel how many pose records follow.
        parcel.writeInt(poses.size)
        poses.forEach { (key, pose) ->
            parcel.writeString(key)
            parcel.writeValue(pose.completed)
            parcel.writeString(pose.imageData)
            parcel.writeString(pose.identifier)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Every map entry except aspect and identifier is a pose; entries that are not maps are
         * dropped.
         */
        fun make(any: Any?): FDCheckInPhotos? {
            val map = any as? Map<*, *> ?: return null
            val poses = map.entries.mapNotNull { (key, value) ->
                (value as? Map<*, *>)?.let {
                    key.toString() to FDCheckInPose(
                        boolify(it["completed"], null),
                        stringify(it["image_data"], null),
                        stringify(it["identifier"], null)
                    )
                }
            }.toMap()
            // An aspect given as a Long or a Double becomes a Double; a missing one stays null.
            return FDCheckInPhotos(doublify(map["aspect"], null), stringify(map["identifier"], null), poses)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<FDCheckInPhotos> {
            override fun createFromParcel(parcel: Parcel): FDCheckInPhotos {
                val aspect = parcel.readValue(Double::class.java.classLoader) as Double?
                val identifier = parcel.readString()
                val poses = (0 until parcel.readInt()).associate {
                    // Keys were written from non-null map keys, so the !! holds as long as both
                    // sides keep the same order.
                    parcel.readString()!! to FDCheckInPose(
                        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
                        parcel.readString(),
                        parcel.readString()
                    )
                }
                return FDCheckInPhotos(aspect, identifier, poses)
            }

            override fun newArray(size: Int): Array<FDCheckInPhotos?> = arrayOfNulls(size)
        }
    }
}

/**
 * One pose photo: whether it was taken, its image data and its upload identifier.
 */
data class FDCheckInPose(val completed: Boolean?, val imageData: String?, val identifier: String?)
