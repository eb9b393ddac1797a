/*
 * Models a pinned message that is valid between two timestamps and carries a payload that depends
 * on its type. parse builds one from a loosely typed map. It rejects entries that are not flagged
 * active, that lack either timestamp, whose type is unknown, or whose required payload is missing
 * or empty. writeToParcel and CREATOR use the same field order, and each media list is written as
 * a presence flag followed by a count and its items. isActive checks the current time against both
 * timestamps, read with the pattern "yyyy-MM-dd HH:mm:ss".
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.platform.data.common.boolify
import com.seltafen.repository.platform.data.common.stringify
import com.seltafen.repository.platform.data.domain.schedule.week.FDMedia
import java.util.Date

/**
 * Only the payload field that matches the type is filled by parse; the other payload fields stay
 * null.
 */
data class PinMessage constructor(
    val id: String,
    val title: String,
    val type: String,
    val from: String,
    val till: String,
    val description: String?,
    val media: List<FDMedia>?,
    val link: String?,
    val document: List<FDMedia>?
) : Parcelable {
    /**
     * The write order must match the read order in createFromParcel exactly: five strings,
     * description, media, link, document. Any change on one side must be made on the other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(title)
            writeString(type)
            writeString(from)
            writeString(till)
            writeString(description)
            // Writes 1, the size and then each item, or only 0 for null. An empty list therefore
            // writes 1 then 0 and reads back as an empty list rather than null.
            if (media != null) {
                writeInt(1)
                writeInt(media.size)
                media.forEach { p ->
                    p.writeToParcel(this, flags)
                }
            } else {
                writeInt(0)
            }
            writeString(link)
            if (document != null) {
                writeInt(1)
                writeInt(document.size)
                document.forEach { p ->
                    p.writeToParcel(this, flags)
                }
            } else {
                writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both bounds are inclusive, so the message still counts as active at the exact till second.
     */
    fun isActive(): Boolean {
        val from = DateHelper.parse("yyyy-MM-dd HH:mm:ss", this.from)
        val till = DateHelper.parse("yyyy-MM-dd HH:mm:ss", this.till)
        val now = Date()
        return (now >= from) && (now <= till)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PinMessage> =
            object : Parcelable.Creator<PinMessage> {
                override fun createFromParcel(parcel: Parcel): PinMessage {
                    return with(parcel) {
                        // The first five reads use !! because writeToParcel always writes these
                        // fields from non-null properties.
                        PinMessage(
                            readString()!!,
                            readString()!!,
                            readString()!!,
                            readString()!!,
                            readString()!!,
                            readString(),
                            if (readInt() == 0) null else ArrayList<FDMedia>().apply {
                                val count = readInt()
                                (1..count).forEach { _ ->
                                    add(
                                        FDMedia.CREATOR.createFromParcel(
                                            this@with
                                        )
                                    )
                                }
                            },
                            readString(),
                            if (readInt() == 0) null else ArrayList<FDMedia>().apply {
                                val count = readInt()
                                (1..count).forEach { _ ->
                                    add(
                                        FDMedia.CREATOR.createFromParcel(
                                            this@with
                                        )
                                    )
                                }
                            },
                        )
                    }
                }

                override fun newArray(size: Int): Array<PinMessage?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Returns null for input that is not a map, and for each rejection case checked below, so
         * callers can drop invalid entries.
         */
        fun parse(any: Any?): PinMessage? {
            return (any as? Map<String, Any?>)?.let {
                if (boolify(it["active"], false) != true) {
                    return null
                }
                val from = stringify(it["_from"], null) ?: return null
                val till = stringify(it["_till"], null) ?: return null
                var link: String? = null
                var media: List<FDMedia>? = null
                var description: String? = null
                var document: List<FDMedia>? = null
                // The type comes from "type", then from "dtype", and otherwise is an empty string.
                // Any name that getByName does not resolve drops the message.
                val type = stringify(it["type"], null) ?: stringify(it["dtype"], null) ?: ""
                // Each resource type requires its own non-empty payload
                when (ExploreEntrySubType.getByName(type) ?: return null) {
                    ExploreEntrySubType.RESOURCE_LINK,
                    ExploreEntrySubType.RESOURCE_EXTERNAL_LINK -> {
                        link = stringify(it["link"], null)
                        if (link.isNullOrEmpty()) {
                            return null
                        }
                    }
                    ExploreEntrySubType.RESOURCE_DOCUMENT -> {
                        document =
                            (it["document"] as? List<Any?>)?.mapNotNull { document -> FDMedia.parse(document) }
                        if (document.isNullOrEmpty()) {
                            return null
                        }
                    }
                    ExploreEntrySubType.RESOURCE_VIDEO -> {
                        media =
                            (it["media"] as? List<Any?>)?.mapNotNull { media -> FDMedia.parse(media) }
                        if (media.isNullOrEmpty()) {
                            return null
                        }
                    }
                    ExploreEntrySubType.RESOURCE_TEXT -> {
                        description = stringify(it["description"], null)
                        if (description.isNullOrEmpty()) {
                            return null
                        }
                    }
                    else -> {}
                }
                // A missing id or title becomes an empty string, not a rejection.
                PinMessage(
                    stringify(it["id"], "") ?: "",
                    stringify(it["title"], "") ?: "",
                    type,
                    from,
                    till,
                    description,
                    media,
                    link,
                    document
                )
            }
        }
    }
}
