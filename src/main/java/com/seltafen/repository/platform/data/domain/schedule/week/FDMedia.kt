/*
 * FDMedia describes one media item: Firestore maps its fields through the PropertyName
 * annotations, and parse builds it from a raw map. It also travels between Android components as a
 * Parcelable. resolveUrl and resolveUrlWorkout give the caller a url to load; for secure videos
 * they append the signed-in user's ID token, so the callback may arrive later. writeToParcel and
 * Creator.createFromParcel must keep the same field order and null flags, or every field after a
 * mismatch is read wrong.
 */
package com.seltafen.repository.platform.data.domain.schedule.week

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.platform.data.common.boolify
import com.seltafen.repository.platform.data.common.intify
import com.seltafen.repository.platform.data.common.stringify
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.PropertyName
import com.squareup.moshi.Json

data class FDMedia(
    @get:PropertyName("type")
    @set:PropertyName("type")
    @Json(name = "type")
    var type: String? = null,
    @get:PropertyName("thumbnailUrl")
    @set:PropertyName("thumbnailUrl")
    var thumbnailUrl: String? = null,
    @get:PropertyName("url")
    @set:PropertyName("url")
    @Json(name = "url")
    var url: String? = null,
    @get:PropertyName("videoHeight")
    @set:PropertyName("videoHeight")
    var videoHeight: Int? = null,
    @get:PropertyName("videoWidth")
    @set:PropertyName("videoWidth")
    var videoWidth: Int? = null,
    @get:PropertyName("status")
    @set:PropertyName("status")
    var status: String? = null,
    @get:PropertyName("secure")
    @set:PropertyName("secure")
    var secure: Boolean? = null,
    @get:PropertyName("availableResolutions")
    @set:PropertyName("availableResolutions")
    var availableResolutions: String? = null,
    @get:PropertyName("videoId")
    @set:PropertyName("videoId")
    var videoId: String? = null,
    @get:PropertyName("mimeType")
    @set:PropertyName("mimeType")
    var mimeType: String? = null,
) : Parcelable {

    // Secure videos need the signed-in user's ID token attached to the url
    private fun tokenizedUrl(token: String?): String? {
        val current = url
        // A missing url or a null token from a successful token fetch leaves the url unchanged.
        if (current == null || token == null) return current
        return Uri.parse(current).buildUpon()
            .appendQueryParameter("token", token)
            .build()
            .toString()
    }

    /**
     * Tokenizing applies only when secure is true and type is exactly "video". On that path block
     * runs later from a Firebase listener; otherwise, or with no signed-in user, it runs
     * immediately with the plain url.
     */
    fun resolveUrl(block: (url: String?) -> Unit) {
        if (secure == true && type == "video") {
            val user = FirebaseAuth.getInstance().currentUser
            // The elvis fallback fires only when currentUser is null. Passing false to getIdToken
            // asks for the current token without forcing a refresh.
            user?.getIdToken(false)
                ?.addOnSuccessListener { result -> block(tokenizedUrl(result.token)) }
                ?.addOnFailureListener { block(url) }
                ?: block(url)
        } else {
            block(url)
        }
    }

    /**
     * Works like resolveUrl but passes this back with the url, so a caller resolving several items
     * can match each result to its media even when the callbacks arrive out of order.
     */
    fun resolveUrlWorkout(block: (media: FDMedia, url: String?) -> Unit) {
        if (secure == true && type == "video") {
            val user = FirebaseAuth.getInstance().currentUser
            user?.getIdToken(false)
                ?.addOnSuccessListener { result -> block(this, tokenizedUrl(result.token)) }
                ?.addOnFailureListener { block(this, url) }
                ?: block(this, url)
        } else {
            block(this, url)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(url)
        // A nullable Int is written as a presence flag followed by the value only when present: a
        // height of 720 writes 1 then 720, and null writes just 0.
        if (videoHeight == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(videoHeight!!)
        }
        if (videoWidth == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(videoWidth!!)
        }
        parcel.writeString(status)
        // Secure uses a presence flag, then 1 for true or 0 for false, so null, false and true all
        // survive the round trip.
        if (secure == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (secure == true) 1 else 0)
        }
        parcel.writeString(availableResolutions)
        parcel.writeString(videoId)
        parcel.writeString(mimeType)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which Android needs to find when it
         * rebuilds the object from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FDMedia> = Creator()

        fun parse(value: Any?): FDMedia? {
            // Any value that is not a Map returns null, and each field passes null as the helper's
            // fallback.
            return (value as? Map<*, *>)?.run {
                FDMedia(
                    stringify(get("type"), null),
                    stringify(get("thumbnailUrl"), null),
                    stringify(get("url"), null),
                    intify(get("videoHeight"), null),
                    intify(get("videoWidth"), null),
                    stringify(get("status"), null),
                    boolify(get("secure"), null),
                    stringify(get("availableResolutions"), null),
                    stringify(get("videoId"), null),
                    stringify(get("mimeType"), null),
                )
            }
        }
    }

    class Creator : Parcelable.Creator<FDMedia> {
        /**
         * Kotlin evaluates arguments left to right, so each presence flag is read before its
         * value, matching the order writeToParcel uses.
         */
        override fun createFromParcel(parcel: Parcel): FDMedia = FDMedia(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
        )

        override fun newArray(size: Int): Array<FDMedia?> = arrayOfNulls(size)
    }
}
