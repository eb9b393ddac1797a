/*
 * Turns Firestore week documents into Week objects whose seven days carry workouts, meals and
 * supplements, and finds a single day for the active plan. list attaches a snapshot listener to a
 * collection and returns the shared collectionLiveData. onDocumentSnapshot reads one document
 * twice, as Week and as MealWeek, expands the dayDataMap entries d1 to d7 into Day objects, and
 * posts a WeekWrap to the LiveData kept for that path. getDay takes PlanRepository.activePlan,
 * maps a yyyyMMdd id to one of the plan's week ids, and reads that day from the cached week.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.data.Day
import com.seltafen.repository.data.MealWeek
import com.seltafen.repository.data.Meals
import com.seltafen.repository.data.Week
import com.seltafen.repository.data.WoDayInfo
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutType
import com.seltafen.repository.data.pageableDuration
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

object WeekRepository : BaseFireStoreRepository<WeekWrap>() {

    /**
     * Every path returns the same collectionLiveData, so observers of different collections share
     * one LiveData.
     */
    override fun list(remotePath: String): LiveData<Resource<List<WeekWrap>>> {
        val reference = fireStore.collection(remotePath)
        collectionObserver = reference.addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    override fun onDocumentSnapshot(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ) {
        if (snapshot != null && snapshot.exists()) {
            // The same document is read twice, once as Week and once as MealWeek. A missing
            // document posts the error below instead.
            val week = snapshot.toObject(Week::class.java)!!
            val mealWeek = snapshot.toObject(MealWeek::class.java)!!

            val plan = PlanRepository.activePlan
            // With no active plan, only slot "a" is read for each day.
            val programSlots = plan?.programSlotIds ?: listOf("a")

            val dayDataMap = week.dayDataMap
            // If dayDataMap is null or empty, week.days keeps its deserialized value and the week
            // is posted as it is.
            if (dayDataMap.isNullOrEmpty().not()) {
                week.days = mutableListOf()
                // Index i maps to key "d(i+1)", and each Day is inserted at index i, so days[0]
                // holds d1 and days[6] holds d7.
                for (i in 0..6) {
                    val workouts = mutableListOf<Workout>()

                    val workoutSlots = mutableListOf<Pair<String?, String>>()

                    val weekWo = week.dayDataMap?.get("d${i + 1}")?.wb

                    // A day-level workout list takes precedence over the per-slot lists
                    if (null != weekWo) {
                        // Workouts from wb get a null slot, so their programSlot is null and their
                        // meta and extra lookups use the key null.
                        weekWo.forEach { workoutSlots.add(null to it) }

                    } else {
                        // Slot "a" uses the typed field wa. Other slots read the raw field path
                        // instead, so slot "b" on i = 2 reads "data.d3.wb". Values that are not
                        // lists are skipped by the safe cast.
                        programSlots.forEach {
                            run {
                                if (it != "a") {
                                    snapshot.get("data.d${i + 1}.w$it")
                                        ?.let { value -> value as? List<String> }
                                        ?.forEach { workoutId -> workoutSlots.add(it to workoutId) }
                                } else {
                                    week.dayDataMap?.get("d${i + 1}")
                                        ?.wa
                                        ?.forEach {
                                            workoutSlots.add("a" to it)
                                        }
                                }
                            }
                        }
                    }

                    workoutSlots.forEach { pair ->
                        val slot = pair.first
                        // Alternatives are separated by "/", the first id is the main workout
                        val workoutIds = pair.second.split("/")

                        // An entry such as "w1/w2/rest" gives w1 as the main workout, w2 with
                        // isAlternateTo = "w1", and a REST workout that has no alternate link.
                        workoutIds.forEachIndexed { index, workoutId ->
                            if (workoutId == "rest") {
                                workouts.add(
                                    Workout(
                                        type = WorkoutType.REST.value,
                                        programSlot = slot
                                    )
                                )
                            } else {
                                // An id that is missing from the day's copy map adds nothing.
                                week.dayDataMap?.get("d${i + 1}")?.copy?.get(workoutId)?.let { wo ->
                                    val meta = week.dayDataMap?.get("d${i + 1}")?.meta
                                    val extra = week.dayDataMap?.get("d${i + 1}")?.extra
                                    val woExtraInfo = extra?.get(slot) as? Map<String, Any>
                                    val key = woExtraInfo?.keys
                                        ?.find { it == workoutId || it.contains(workoutId) }
                                    val woMetaInfo = meta?.get(slot) as? Map<String, Any>
                                    var optional = woMetaInfo?.get("w_opt") as? Boolean
                                    // For slot "a" only, a missing w_opt in the slot meta falls
                                    // back to the day-level w_opt flag.
                                    if (slot == "a" && optional == null) {
                                        optional =
                                            week.dayDataMap?.get("d${i + 1}")?.w_opt == true
                                    }

                                    wo.id = workoutId
                                    if (index > 0) wo.isAlternateTo = workoutIds[0]
                                    wo.updateThumbnail()
                                    wo.programSlot = slot

                                    val buildFrom = WoDayInfo(woExtraInfo?.get(key) as? HashMap<*, *>, optional == true)
                                    val slotFrom = WoDayInfo(meta?.get(slot) as? Map<*, *>, optional == true)
                                    // The day info comes from this workout's extra entry merged
                                    // with the slot's meta. isOptional then follows the merged
                                    // dayType, not the raw w_opt flag.
                                    wo.dayInfo = buildFrom.mergingDay(slotFrom)
                                    wo.isOptional = wo.dayInfo?.dayType == WoDayInfo.DayType.OPTIONAL
                                    // A copy is stored because the same object from the copy map
                                    // is changed again if its id appears in another slot or day.
                                    workouts.add(wo.copy())
                                }
                            }
                        }
                    }

                    val daysMeal = week.dayDataMap?.get("d${i + 1}")
                    // mb takes precedence over ma. A day with neither gets an empty meal list.
                    val mealConfigA = daysMeal?.mb ?: daysMeal?.ma

                    val mealsCopyA = mutableListOf<Meals>()
                    mealConfigA?.let { mealConfig ->
                        (if (mealConfig.onoff == true) {
                            // With onoff set, a day that has any REST workout uses the off meal id
                            // and every other day uses on. Otherwise single is used. The id is
                            // then looked up in the MealWeek copy map for the same day.
                            if (workouts.any { it.type == WorkoutType.REST.value })
                                mealConfig.off
                            else mealConfig.on
                        } else mealConfig.single)?.let {
                            mealWeek.dayDataMap?.get("d${i + 1}")?.copy?.get(it)?.apply {
                                this.id = it
                                updateThumbnail()
                                mealsCopyA.add(this)
                            }
                        }
                    }

                    // Supplements follow the same rules as meals, with sb taking precedence over
                    // sa.
                    val mealConfigB =
                        week.dayDataMap?.get("d${i + 1}")?.sb ?: week.dayDataMap?.get("d${i + 1}")?.sa
                    val mealsCopyB = mutableListOf<Meals>()
                    mealConfigB?.let { mealConfig ->
                        (if (mealConfig.onoff == true) {
                            if (workouts.any { it.type == WorkoutType.REST.value })
                                mealConfig.off
                            else mealConfig.on
                        } else mealConfig.single)?.let {
                            mealWeek.dayDataMap?.get("d${i + 1}")?.copy?.get(it)?.apply {
                                this.id = it
                                updateThumbnail()
                                mealsCopyB.add(this)
                            }
                        }
                    }

                    week.days?.add(
                        i, Day(
                            meta = week.dayDataMap?.get("d${i + 1}")?.meta,
                            extra = week.dayDataMap?.get("d${i + 1}")?.extra,
                            dailyId = week.dayDataMap?.get("d${i + 1}")?.id,
                            activity = week.activity,
                            meals = mealsCopyA,
                            supplements = mealsCopyB,
                            workouts = workouts
                        )
                    )

                }
            }

            // A LiveData must already be registered under remotePath, or this non-null assertion
            // throws.
            docsLiveData[remotePath]!!.postValue(
                Resource(
                    WeekWrap(
                        id = snapshot.id,
                        path = remotePath,
                        week = week
                    )
                )
            )
        } else docsLiveData[remotePath]!!.postValue(
            Resource(Exception("Week could not be parsed"))
        )
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<WeekWrap>>>
    ) {
        val mutableList = ArrayList<WeekWrap>()
        // The snapshot must not be null. An empty snapshot yields an empty list.
        if (!snapshot!!.isEmpty) {

            snapshot.documents.forEach {
                // Each document is tagged with its own id, and the WeekWrap keeps the document's
                // full reference path.
                val week = it.toObject(Week::class.java)?.withId(it.id) as Week
                mutableList.add(WeekWrap(it.id, it.reference.path, week))
            }

        } else ld.value = Resource(mutableList)
        // ld.value is set directly, so this has to run on the main thread, as LiveData.setValue
        // requires.
        ld.value = Resource(mutableList)
    }

    /**
     * Returns null if there is no active plan, no start date, the day is out of range, the weeks
     * list is empty, the week id is missing or blank, or the week is not cached.
     */
    fun getDay(dayId: String): Day? {
        PlanRepository.activePlan?.let {
            val startDate = it.plan.startDate ?: return null

            val planDuration = it.plan.pageableDuration()
            val daysDifference = DateHelper.getDaysDifference(dayId, startDate, "yyyyMMdd")

            // Valid offsets run from 0 to pageableDuration() - 1.
            return if (daysDifference >= planDuration || daysDifference < 0)
                null
            else {
                val weeks = it.plan.weeks
                if (weeks.isNullOrEmpty())
                    return null

                // An offset of 10 gives weekNumber 1 and day index 10 % 7 = 3, which is the fourth
                // day of the plan's second week.
                val weekNumber = daysDifference / 7

                weeks.getOrNull(weekNumber)?.takeIf { weekId -> weekId.isNotBlank() }?.let { weekId ->
                    val weekDocumentPath = it.documentOfCollection(
                        PlanWrap.SubCollections.WEEKS, weekId
                    )
                    // Only data that is already cached is read here. Nothing is fetched if the
                    // week has not been loaded through onDocumentSnapshot.
                    getCachedData(weekDocumentPath)?.week?.days?.get(daysDifference % 7)
                }
            }
        } ?: return null
    }
}
