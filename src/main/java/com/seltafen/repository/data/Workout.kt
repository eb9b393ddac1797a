/*
 * Workout models a workout record in two forms: as a Firestore document and as a Parcel. For
 * Firestore, PropertyName maps each property to a snake_case key, and Exclude keeps the
 * runtime-only fields out of the document. The helper methods turn the raw fields into display
 * values: a thumbnail with a trainer fallback image, a name and description for the device
 * language, an alternate name taken from tags, a distance-tracking flag and a progress percentage.
 * Parcelling is written by hand. writeToParcel emits every field in a fixed order, and
 * Creator.createFromParcel reads the values back in exactly that order and passes them to the
 * constructor by position. A field added to the class must therefore be added at the same position
 * in all three places.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.components.TAGS
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.extension.localized
import com.seltafen.repository.platform.data.domain.WorkoutSource
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkoutProgress
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * which Firestore's object mapping needs. The generated equals, hashCode and copy cover every
 * parameter, including the Exclude fields such as dayInfo and scheduleId. Those Exclude fields are
 * never stored in Firestore, but writeToParcel and createFromParcel do carry them. Some numeric
 * and boolean fields default to 0 or false rather than null, so a freshly built Workout differs
 * from one that Firestore filled with explicit nulls.
 */
data class Workout(

        @get:PropertyName("desc_locales")
        @set:PropertyName("desc_locales")
        var descLocales: HashMap<String, String>? = null,

        @get:PropertyName("desc")
        @set:PropertyName("desc")
        var desc: String? = null,

        @get:PropertyName("duration")
        @set:PropertyName("duration")
        var duration: Int? = 0,

        @get:PropertyName("groups")
        @set:PropertyName("groups")
        var wOGroups: List<WOGroup>? = null,

        @get:PropertyName("intensity")
        @set:PropertyName("intensity")
        var intensity: String? = null,

        @get:PropertyName("media")
        @set:PropertyName("media")
        var media: List<Media>? = null,

        @get:PropertyName("media_bgoff")
        @set:PropertyName("media_bgoff")
        var mediaBGOff: Media? = null,

        @get:PropertyName("title_locales")
        @set:PropertyName("title_locales")
        var nameLocales: HashMap<String, String>? = null,

        @get:PropertyName("title")
        @set:PropertyName("title")
        var name: String? = null,

        @get:PropertyName("alt_id")
        @set:PropertyName("alt_id")
        var altId: String? = null,

        @get:PropertyName("alt_name")
        @set:PropertyName("alt_name")
        var altName: String? = null,

        @get:PropertyName("alt_name_locales")
        @set:PropertyName("alt_name_locales")
        var alt_name_locales: Map<String, String>? = null,

        @get:PropertyName("alt_color")
        @set:PropertyName("alt_color")
        var altColor: String? = null,

        @get:PropertyName("ref_name")
        @set:PropertyName("ref_name")
        var refName: String? = null,

        @get:PropertyName("rounds")
        @set:PropertyName("rounds")
        var rounds: Int? = 0,

        @field:SerializedName("cool_down")
        @get:PropertyName("cool_down")
        @set:PropertyName("cool_down")
        var coolDown: CardioWorkout? = null,

        @field:SerializedName("warm_up")
        @get:PropertyName("warm_up")
        @set:PropertyName("warm_up")
        var warmUp: CardioWorkout? = null,

        @field:SerializedName("target_hr")
        @get:PropertyName("target_hr")
        @set:PropertyName("target_hr")
        var targetHeartRate: List<Int>? = null,

        @field:SerializedName("target_cals")
        @get:PropertyName("target_cals")
        @set:PropertyName("target_cals")
        var targetCals: Double? = null,

        @field:SerializedName("high_intensity")
        @get:PropertyName("high_intensity")
        @set:PropertyName("high_intensity")
        var highIntensity: CardioWorkout? = null,

        @field:SerializedName("steady_state")
        @get:PropertyName("steady_state")
        @set:PropertyName("steady_state")
        var steadyState: CardioWorkout? = null,

        @get:PropertyName("target_area")
        @set:PropertyName("target_area")
        var targetArea: List<String>? = null,

        @get:PropertyName("equipments")
        @set:PropertyName("equipments")
        var equipments: List<String>? = null,

        @get:PropertyName("sub_type")
        @set:PropertyName("sub_type")
        var subType: String? = null,
        @get:PropertyName("type")
        @set:PropertyName("type")
        var type: String? = null,

        @get:PropertyName("id")
        @set:PropertyName("id")
        var id: String? = null,


        @get:PropertyName("thumbnail")
        @set:PropertyName("thumbnail")
        var thumbnail: String? = null,

        @get:PropertyName("outro_duration")
        @set:PropertyName("outro_duration")
        var outroDuration: Int? = 0,

        @get:PropertyName("intro_duration")
        @set:PropertyName("intro_duration")
        var introDuration: Int? = 0,

        @get:PropertyName("total_duration")
        @set:PropertyName("total_duration")
        var totalDuration: Int? = 0,

        @get:PropertyName("warmup_duration")
        @set:PropertyName("warmup_duration")
        var warmupDuration: Int? = 0,

        @get:PropertyName("is_single_video")
        @set:PropertyName("is_single_video")
        var isSingleVideo: Boolean? = false,

        @get:PropertyName("no_tint")
        @set:PropertyName("no_tint")
        var noTint: Boolean? = false,

        @get:PropertyName("distance")
        @set:PropertyName("distance")
        var distance: Double? = null,

        @get:PropertyName("cals")
        @set:PropertyName("cals")
        var cals: Int? = null,

        @get:PropertyName("track-dist")
        @set:PropertyName("track-dist")
        var track_dist: Boolean? = null,

        @get:PropertyName("sp_feedback")
        @set:PropertyName("sp_feedback")
        var sp_feedback: Boolean? = null,

        @Exclude
        var source: String = WorkoutSource.SCHEDULE.value,

        @get:PropertyName("intro")
        @set:PropertyName("intro")
        var intro: Boolean? = false,

        @Exclude
        var dayInfo: WoDayInfo? = null,

        @Exclude var isAlternateTo: String? = null,

        @Exclude var isOptional: Boolean? = null,

        @Exclude var manualWODocumentId: String? = null,

        @set:Exclude @get:Exclude
        var groupAdjustedSetMap: GroupAdjustment? = null,

        @set:Exclude @get:Exclude
        var adjustedSetMap: SetAdjustmentMap? = null,

        @set:Exclude @get:Exclude
        var isFromLastWeek: Boolean = false,

        @set:Exclude @get:Exclude
        var programSlot: String? = null,

        @Exclude
        var scheduleId: String? = null,

        @Exclude
        var scheduleDayIndex: Int? = null


) : Model(), Parcelable {

    // Resolves the thumbnail and writes the result back into the field, so later reads of
    // thumbnail see the resolved value. A non-empty value is kept. A null or empty value is
    // replaced with the trainer's fallback workoutImage. If the trainer, its app config or the
    // fallback image is missing, the field becomes or stays null.
    fun updateThumbnail() {
        thumbnail = thumbnail?.let {
            // When the string is empty, the ifEmpty block leaves the whole let with the fallback.
            // When it is not empty, the result of ifEmpty is discarded and the next line returns
            // the original string. The Elvis operator after let covers a null thumbnail. Example:
            // "" resolves to the fallback, and "a.jpg" stays "a.jpg".
            it.ifEmpty { return@let TrainerRepository.trainer?.trainer?.appConfig?.fallbackImages?.workoutImage }
            return@let it
        } ?: TrainerRepository.trainer?.trainer?.appConfig?.fallbackImages?.workoutImage
    }

    // Applies the same null-or-empty fallback rule as updateThumbnail, but only returns the result
    // and leaves the thumbnail field unchanged.
    fun getThumbnailUrl(): String? {
        return thumbnail?.let {
            it.ifEmpty { return@let TrainerRepository.trainer?.trainer?.appConfig?.fallbackImages?.workoutImage }
            return@let it
        } ?: TrainerRepository.trainer?.trainer?.appConfig?.fallbackImages?.workoutImage
    }

    // Only the language part of the default locale is used as the map key, so a device set to a
    // regional locale such as en-GB looks up "en". A null map, a missing key or a mapped value of
    // null all fall back to the plain desc.
    fun getDescLocalized(): String? {
        val currentLocale = Locale.getDefault().language
        return descLocales?.get(currentLocale) ?: desc
    }

    // Uses the same lookup as getDescLocalized: it tries nameLocales under the device language
    // code and falls back to name.
    fun getNameLocalized(): String? {
        val currentLocale = Locale.getDefault().language
        return nameLocales?.get(currentLocale) ?: name
    }

    // The tag value for altId takes priority over the stored alternate name. The localized altName
    // is computed first and serves as the fallback. A lookup by altId replaces it only when altId
    // is not blank, the ALT_WO tag wrap exists and the looked-up value is not null or blank.
    fun getAltNameFinal(): String? {

        val name = this.altName?.localized(this.alt_name_locales)

        altId?.let {
            if (it.isNotBlank()) {
                // If the tag wrap is missing, the method returns the localized name at once
                // without looking at altId further.
                val tagValues = TagsRepository.getTagWrap(TAGS.ALT_WO.value) ?: return name
                val tagStringName = tagValues.valueOf(it)
                if (!tagStringName.isNullOrBlank()) {
                    return tagStringName
                }
            }
        }
        return name
    }

    fun isDistanceEnabled(): Boolean {
        // A null track_dist counts as false. The cardio check below can override this value in
        // either direction.
        var enabled = track_dist ?: false
        // LISS cardio decides by its distance alone
        if (this.type == WorkoutType.CARDIO.value && this.subType == "liss") {
            // Example: a liss cardio workout with distance 0.0 or null gives false even when
            // track_dist is true, and one with distance 2.5 gives true even when track_dist is
            // false.
            enabled = (this.distance ?: 0.0) > 0
        }
        return enabled
    }

    // Returns the share of completed exercises as a percentage. Example: with completed = 3 and
    // exerciseCount = 4, it returns 3 / 4 × 100 = 75.0. A null progress object, a null or zero
    // exercise count and a null completed count all lead to 0.0, so the division by zero is
    // avoided.
    fun getProgress(workoutProgress: FDAggregateWorkoutProgress?) : Double {
       workoutProgress?.let {
           val exercises = it.exerciseCount
           // This check runs before the zero-count guard below. A liss cardio workout has no
           // exercises to count, so it reports 100.0 only when isComplete is exactly true. With
           // isComplete null or false it falls through and returns 0.0.
           if (type == "cardio" && subType == "liss" && exercises == 0
                   && it.isComplete == true
           )
               return 100.0
           val completed = it.completed
           return if (exercises == null || exercises == 0)
               0.0
           else (completed ?: 0).toDouble() / exercises.toDouble() * 100
       }

        return 0.0
    }

    // Returns 0 because none of the written values is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Layout rule used throughout: each nullable value is preceded by an int flag, 0 for null and
    // 1 for present, and the value follows only when the flag is 1. The plain nullable strings are
    // the exception: writeString encodes null itself, so they need no flag. createFromParcel must
    // read the values in this exact order, because the parcel holds no field names.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (descLocales == null) {
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // A map is written as its size followed by alternating key and value strings. The
            // reader uses the size to know how many pairs to read.
            parcel.writeInt(descLocales!!.size)
            for((k,v) in descLocales!!){
                parcel.writeString(k)
                parcel.writeString(v)
            }
        }
        parcel.writeString(desc)
        if(duration == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(duration!!)
        }
        if (wOGroups == null){
            parcel.writeInt(0)
        }else {
            // The groups are written inline through each item's own writeToParcel, without a class
            // name. The reader must therefore rebuild them through WOGroup.CREATOR, one per
            // counted item.
            val N = wOGroups!!.size
            parcel.writeInt(1)
            parcel.writeInt(N)
            for (i in 0 until N) {
                wOGroups!![i].writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(intensity)
        if (media== null){
            parcel.writeInt(0)
        }else {
            // Media items use the same inline layout as the groups and are read back through
            // Media.CREATOR.
            val N = media!!.size
            parcel.writeInt(1)
            parcel.writeInt(N)
            for (i in 0 until N) {
                media!![i].writeToParcel(parcel, flags)
            }
        }
        if (mediaBGOff == null){
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            // A single nested object is written inline after its presence flag, and the reader
            // calls Media.CREATOR directly.
            mediaBGOff!!.writeToParcel(parcel, flags)
        }
        if (nameLocales == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(nameLocales!!.size)
            for((k,v) in nameLocales!!){
                parcel.writeString(k)
                parcel.writeString(v)
            }
        }
        parcel.writeString(name)
        parcel.writeString(altId)
        parcel.writeString(altName)
        // The same flag, size and key-value layout as descLocales. The reader rebuilds it into a
        // LinkedHashMap, which keeps the pairs in the order they were written.
        if (alt_name_locales == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(alt_name_locales!!.size)
            for((k,v) in alt_name_locales!!){
                parcel.writeString(k)
                parcel.writeString(v)
            }
        }
        parcel.writeString(altColor)
        parcel.writeString(refName)
        if(rounds == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(rounds!!)
        }
        if(coolDown == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // Each of the four cardio sections (cool-down, warm-up, high intensity and steady
            // state) is written inline behind a flag and is read back through
            // CardioWorkout.CREATOR.
            coolDown!!.writeToParcel(parcel, flags)
        }
        if(warmUp == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            warmUp!!.writeToParcel(parcel, flags)
        }
        if(targetHeartRate == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // The heart-rate targets are written as a count followed by one int per entry. An
            // empty list still writes flag 1 and count 0, so it comes back as an empty list rather
            // than null.
            parcel.writeInt(targetHeartRate!!.size)
            for (i in targetHeartRate!!){
                parcel.writeInt(i)
            }
        }
        if(targetCals == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeDouble(targetCals!!)
        }
        if(highIntensity == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            highIntensity!!.writeToParcel(parcel, flags)
        }
        if(steadyState == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            steadyState!!.writeToParcel(parcel, flags)
        }
        // writeStringList records a null list itself, so no presence flag is needed.
        // createStringArrayList on the reading side returns null in that case.
        parcel.writeStringList(targetArea)
        parcel.writeStringList(equipments)
        parcel.writeString(subType)
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(thumbnail)
        if(outroDuration == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(outroDuration!!)
        }
        if(introDuration == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(introDuration!!)
        }
        if(totalDuration == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(totalDuration!!)
        }
        if(warmupDuration == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(warmupDuration!!)
        }
        if(isSingleVideo == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            // Nullable booleans take two ints: the presence flag, then 1 for true or 0 for false.
            // Example: false is written as 1, 0, and null as a single 0.
            parcel.writeInt(if (isSingleVideo!!) 1 else 0)
        }
        if(noTint == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (noTint!!) 1 else 0)
        }
        if(distance == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeDouble(distance!!)
        }
        if(cals == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(cals!!)
        }
        if(track_dist == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (track_dist!!) 1 else 0)
        }
        if(sp_feedback == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (sp_feedback!!) 1 else 0)
        }

        // source is non-nullable and is written without a flag. The reader depends on this string
        // being present when it unwraps it with !!.
        parcel.writeString(source)


        if(intro == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (intro!!) 1 else 0)
        }

        // writeParcelable stores the class name along with the object and accepts null. The
        // matching readParcelable call therefore needs a class loader instead of a flag.
        parcel.writeParcelable(dayInfo, flags)

        parcel.writeString(isAlternateTo)

        if(isOptional == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (isOptional!!) 1 else 0)
        }

        parcel.writeString(manualWODocumentId)

        parcel.writeParcelable(groupAdjustedSetMap, flags)

        parcel.writeParcelable(adjustedSetMap, flags)

        // isFromLastWeek is non-nullable, so it takes a single 0 or 1 int with no presence flag.
        parcel.writeInt(if (isFromLastWeek) 1 else 0)

        parcel.writeString(programSlot)

        parcel.writeString(scheduleId)

        // scheduleDayIndex is the last value written. Anything appended after it must also be read
        // after scheduleDayIndex in createFromParcel.
        if(scheduleDayIndex == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(scheduleDayIndex!!)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field on Workout, which is where Android's Parcel
         * machinery looks it up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Workout> = Creator()
    }

    // Creator reverses writeToParcel, consuming the values in the same order. Reading one value
    // too many or too few shifts every later field.
    class Creator : Parcelable.Creator<Workout> {
            override fun createFromParcel(source: Parcel): Workout {

                // The flag is read first, and the size is read only when the flag is 1. The two
                // readString calls in each assignment consume one key and then one value.
                val descLocales = if (source.readInt() == 0){
                    null
                }else{
                    val size = source.readInt()
                    val hashMap = HashMap<String, String>(size)
                    for (i in 1..size){
                        hashMap[source.readString()!!] = source.readString()!!
                    }
                    hashMap

                }
                val desc = source.readString()

                val duration = if (source.readInt() == 0){
                    null
                }else{
                    source.readInt()
                }

                // The stored count sets the list capacity, and one WOGroup is read per counted
                // item, matching the inline writes.
                val wOGroups: ArrayList<WOGroup>? = if (source.readInt() == 0) {
                    null
                } else {
                    val N = source.readInt()
                    val r: ArrayList<WOGroup> = ArrayList(
                            N
                    )
                    for (i in 0 until N) {
                        r.add(WOGroup.CREATOR.createFromParcel(source))
                    }
                    r
                }

                val intensity = source.readString()

                val medias: java.util.ArrayList<Media>? = if (source.readInt() == 0) {
                    null
                } else {
                    val N = source.readInt()
                    val r: ArrayList<Media> = ArrayList(
                            N
                    )
                    for (i in 0 until N) {
                        r.add(Media.CREATOR.createFromParcel(source))
                    }
                    r
                }

                // A flag of 1 is followed directly by the Media's own fields, so its CREATOR reads
                // them in place.
                val mediaBGOFF = if (source.readInt() == 0){
                    null
                }else{

                    Media.CREATOR.createFromParcel(source)
                }

                val nameLocales = if (source.readInt() == 0){
                    null
                }else{
                    val size = source.readInt()
                    val hashMap = HashMap<String, String>(size)
                    for (i in 1..size){
                        hashMap[source.readString()!!] = source.readString()!!
                    }
                    hashMap

                }

                val name = source.readString()
                val altId = source.readString()
                val altName = source.readString()

                val altNameLocales = if (source.readInt() == 0){
                    null
                }else {
                    val size = source.readInt()
                    // The parameter for alt_name_locales has type Map, so a LinkedHashMap fits
                    // here. descLocales and nameLocales must be built as HashMap to match their
                    // declared types.
                    val hashMap = LinkedHashMap<String, String>(size)
                    for (i in 1..size) {
                        hashMap[source.readString()!!] = source.readString()!!
                    }
                    hashMap
                }


                val altColor = source.readString()
                val refName = source.readString()

                val rounds = if (source.readInt() == 0){
                    null
                }else{
                    source.readInt()
                }

                val coolDown = if (source.readInt() == 0){
                    null
                }else{
                    CardioWorkout.CREATOR.createFromParcel(source)
                }

                val warmUp = if (source.readInt() == 0){
                    null
                }else{
                    CardioWorkout.CREATOR.createFromParcel(source)
                }

                // The count written before the entries decides how many ints this loop reads. A
                // count of 0 gives an empty list.
                val targetHeartRate:ArrayList<Int>? = if (source.readInt() == 0){
                    null
                }else{
                    val size = source.readInt()
                    val a = ArrayList<Int>(size)
                    for (i in 1..size){
                        a.add(source.readInt())
                    }
                    a
                }

                val targetCals = if (source.readInt() == 0){
                    null
                }else{
                    source.readDouble()
                }

                val highIntensity = if (source.readInt() == 0){
                    null
                }else{
                    CardioWorkout.CREATOR.createFromParcel(source)
                }

                val steadyState = if (source.readInt() == 0){
                    null
                }else{
                    CardioWorkout.CREATOR.createFromParcel(source)
                }

                // This returns null when writeStringList was given a null list, which keeps
                // targetArea null after the round trip.
                val targetArea = source.createStringArrayList()

                val equipments = source.createStringArrayList()

                val subType = source.readString()
                val type = source.readString()
                val id = source.readString()
                val thumbnail = source.readString()

                val outroDuration = if (source.readInt() == 0){
                    null
                }else {
                    source.readInt()
                }

                val introDuration = if (source.readInt() == 0){
                    null
                }else {
                    source.readInt()
                }

                val totalDuration = if (source.readInt() == 0){
                    null
                }else {
                    source.readInt()
                }

                val warmupDuration = if (source.readInt() == 0){
                    null
                }else {
                    source.readInt()
                }

                // The second int of a boolean pair is decoded as any nonzero value meaning true.
                val isSingleVideo = if (source.readInt() == 0){
                    null
                }else{
                    source.readInt() != 0
                }

                val noTint = if (source.readInt() == 0){
                    null
                }else{
                    source.readInt() != 0
                }

                val distance = if (source.readInt() == 0){
                    null
                }else{
                    source.readDouble()
                }

                val cals = if (source.readInt() == 0){
                    null
                }else{
                    source.readInt()
                }

                val track_dist = if (source.readInt() == 0){
                    null
                }else{
                    source.readInt() != 0
                }

                val sp_feedback = if (source.readInt() == 0){
                    null
                }else{
                    source.readInt() != 0
                }

                // This is the workout's source string; the local name avoids a clash with the
                // Parcel parameter called source. It is unwrapped with !! in the constructor call
                // because the field is non-nullable.
                val source_string = source.readString()

                val intro = if (source.readInt() == 0) {
                    null
                } else {
                    source.readInt() != 0
                }

                // The class loader of Workout is used to resolve the class names that
                // writeParcelable stored for the nested objects.
                val dayInfo = source.readParcelable<WoDayInfo>(Workout::class.java.classLoader)


                val isAlternateTo = source.readString()

                val isOptional = if (source.readInt() == 0){
                    null
                }else{
                    source.readInt() != 0
                }

                val manualWODocumentId = source.readString()

                val groupAdjustedSetMap = source.readParcelable<GroupAdjustment>(Workout::class.java.classLoader)
                val adjustedSetMap = source.readParcelable<SetAdjustmentMap>(Workout::class.java.classLoader)
                // This decodes the single flagless int written for isFromLastWeek.
                val isFromLastWeek = source.readInt() != 0
                val programSlot = source.readString()

                val scheduleId = source.readString()
                // Reads the flag and then the value, both for the last field of the layout.
                val scheduleDayIndex = if (source.readInt() == 0) { null } else {source.readInt()}
                // The arguments are passed by position, so their order must match the
                // constructor's parameters exactly. Many neighbouring parameters share a type,
                // such as the String? run of name, altId and altName, so swapping two of them
                // would still compile and silently mix up the fields.
                return Workout(descLocales, desc, duration, wOGroups, intensity, medias, mediaBGOFF, nameLocales, name,
                        altId, altName, altNameLocales, altColor, refName, rounds, coolDown, warmUp, targetHeartRate,
                        targetCals, highIntensity, steadyState, targetArea, equipments, subType,
                        type, id, thumbnail, outroDuration, introDuration, totalDuration, warmupDuration, isSingleVideo, noTint, distance, cals, track_dist, sp_feedback, source_string!!, intro, dayInfo, isAlternateTo, isOptional, manualWODocumentId, groupAdjustedSetMap, adjustedSetMap, isFromLastWeek, programSlot, scheduleId, scheduleDayIndex)
            }

            /**
             * Android uses this to allocate an array for parcelled arrays of Workout. The slots
             * start as null.
             */
            override fun newArray(size: Int): Array<Workout?> {
                return arrayOfNulls(size)
            }
    }


}
