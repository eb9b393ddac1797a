/*
 * Builds the list cells for an explore schedule screen: week header cells followed by one info
 * cell per workout day, and workout card cells for one day's main, other and alternate workouts.
 * generateWorkoutCells walks the sorted week keys, can merge runs of identical consecutive weeks
 * through verifyNextWeek, adds a header, and then calls createWorkoutCell. createWorkoutCell
 * resolves day titles, day tags, rest and optional labels, and completion from the active plan's
 * aggregated program progress. getWorkoutCells turns workouts into WorkoutCardCell objects through
 * makeWorkoutCardCell, then preselects the alternate with the most progress. Subclasses supply the
 * schedule and the challenge slot and id.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ScheduleDetailHeaderCell
import com.seltafen.fitness.explore.cell.ScheduleWorkoutInfoCell
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.home.cell.homeActivity.toWorkoutModel
import com.seltafen.fitness.modules.home.dashboard.DashboardSubSection
import com.seltafen.fitness.modules.home.dashboard.DesignType
import com.seltafen.fitness.modules.home.dashboard.WorkoutCardCell
import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.fitness.nutrition.vms.BaseDayWiseViewModel
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.dayId
import com.seltafen.fitness.support.helper.startOfDayCal
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.repository.components.TAGS
import com.seltafen.repository.components.TagWrap
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutType
import com.seltafen.repository.model.explorehome.ExploreSchedule
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkout
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkoutData
import com.seltafen.repository.model.explorehome.titleLocalized
import com.seltafen.repository.model.explorehome.weekTitleLocalized
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.FDProgramProgress
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateProgramProgressRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo
import com.seltafen.repository.platform.data.domain.config.dashboard.DashboardConfig
import com.seltafen.repository.platform.data.domain.program.ProgramMeta
import com.seltafen.repository.platform.data.domain.trainer.IFDTrainerRepo
import com.seltafen.repository.prefs.AppPreference
import java.util.Date
import java.util.Locale

/**
 * Abstract day-wise view model that subclasses extend by supplying the schedule and challenge
 * context; the cell builders read the user, plan, tag and trainer repositories directly on each
 * call.
 */
abstract class BaseExploreScheduleViewModel(
    val app: Application,
    val appPreference: AppPreference
) :
    BaseDayWiseViewModel(app) {

    /**
     * getDate reads programSchedule's id, and createWorkoutCell picks the slot from challengeSlot
     * whenever challengeId is not null or blank.
     */
    abstract val programSchedule: ExploreSchedule?
    abstract val challengeSlot: String?
    abstract val challengeId: String?

    private fun getDashboardConfig() = ((Repo.get<IFDTrainerRepo>().getTrainer(appPreference.getTrainerId()))?.state?.dashboardConfigSchedule ?: DashboardConfig(false))

    /**
     * Looks up the active plan's aggregated program progress map by schedule id. When there is no
     * active plan, the lookup uses an empty plan id. It returns null when there is no progress
     * wrap, no state, or no entry for scheduleId.
     */
    fun getProgramProgressForSchedule(scheduleId: String): FDProgramProgress? {
        val programProgress =
            Repo.get<IFDAggregateProgramProgressRepo>()
                .getAggregateProgramProgressWrap(PlanRepository.activePlan?.id ?: "")
                ?.state
                ?.map

        return programProgress?.get(scheduleId)
    }

    /**
     * Returns the day id of the given day index for the schedule running in the given slot. It
     * prefers the master's future-adjusted current master and falls back to its scheduled workout
     * master. It gives todayId() when there is no active plan, no schedule master for the slot, no
     * date for the index, or a blank programSchedule id.
     */
    fun getDate(slot: String, dayIndex: Int): String {
        return PlanRepository.activePlan?.let {
            return it.getActiveMasters(ExploreEntryType.SCHEDULES)?.firstOrNull { it.slot == slot }?.let { master ->
                val today = todayId()
                // This elvis `return` leaves getDate itself, not just the lambda, so a blank
                // schedule id yields today directly.
                val scheduleId = programSchedule?.id?.takeIf { it.isNotBlank() } ?: return today
                (master.futureAdjustedCurrentMaster(scheduleId) ?: master.scheduledWorkoutMaster(scheduleId))?.dateForIndex(dayIndex)?.dayId() ?: today
            } ?: todayId()
        } ?: todayId()
    }

    /**
     * Maps the day's raw tags to DAY_TAGS card values. Tags without a card value are dropped.
     * isInline picks the tags whose "inline" flag is true; otherwise it picks those whose flag is
     * false or missing, because the default is false. For example, with tags [a, b] and only a
     * inline, true gives [card(a)] and false gives [card(b)].
     */
    fun getWorkoutTags(data: ExploreScheduleWorkoutData, isInline: Boolean): ArrayList<String> {
        // If tags is not a List, the cast yields null and the result stays empty.
        val tags = (data.tags as? List<String>)
        val dayTags = ArrayList<String>()
        if (tags != null) {
            TagsRepository.getTagWrap(TAGS.DAY_TAGS.value)?.let { tw ->
                tags.forEach { tag ->
                    tw.cardValueOf(tag)?.let {
                        if (isInline) {
                            if (tw.booleanOf(tag, "inline", false)) {
                                dayTags.add(it)
                            }
                        } else {
                            if (!tw.booleanOf(tag, "inline", false)) {
                                dayTags.add(it)
                            }
                        }
                    }
                }
            }
        }
        return dayTags
    }

    /**
     * Produces cards in order: the main workout first, then each "other" workout. Every card
     * carries its alternate cards. selectedAltIndex stays -1 unless some alternate has strictly
     * more completion than the card itself. For example, main 20% with alts [10%, 50%] gives 1,
     * while main 50% with alts [50%] gives -1. Among tied alternates, maxByOrNull returns the
     * first.
     */
    fun getWorkoutCells(
        data: ExploreScheduleWorkoutData,
        date: String,
        woExtra: Map<String, Any?>? = null
    ): ArrayList<WorkoutCardCell> {
        val list = ArrayList<WorkoutCardCell>()
        val bodyPartTagWrap = TagsRepository.getTagWrap(TAGS.BODYPARTS.value)
        val workoutSubTypeWrap = TagsRepository.getTagWrap(TAGS.WOSUBTYPES.value)
        val dashboardConfig = getDashboardConfig()
        // A null w_opt counts as false. The flag is copied onto the main workout and onto every
        // alternate before the cards are built.
        val woOpt = data.w_opt == true
        data.main?.let { wrk ->
            val mainWorkout = wrk.toWorkoutModel()
            mainWorkout.workout?.isOptional = woOpt
            val alternates = wrk.alternates?.map { it.toWorkoutModel().also { it.workout?.isOptional = woOpt } }
            val workoutCard = makeWorkoutCardCell(
                workoutSubTypeWrap,
                dashboardConfig,
                data,
                date,
                woExtra,
                bodyPartTagWrap,
                mainWorkout,
                alternates
            )
            // makeWorkoutCardCell returns null for a missing workout or a blank id, and such
            // entries add no card.
            workoutCard?.let { card ->
                list.add(card)
                card.alts?.let { alts ->
                    val altTopProgress = alts.maxByOrNull { it.completePercentage }
                    val selectedIndex =
                        if ((altTopProgress?.completePercentage ?: 0f) > card.completePercentage) {
                            (altTopProgress?.let { alts.indexOf(it) } ?: -1)
                        } else -1
                    card.selectedAltIndex = selectedIndex
                }
            }
        }
        // Other workouts go through the same card building and alternate selection as the main
        // workout, appended after it.
        data.other?.forEach { wrk ->
            val workoutModel = wrk.toWorkoutModel()
            workoutModel.workout?.isOptional = woOpt
            val alternates = wrk.alternates?.map { it.toWorkoutModel().also { it.workout?.isOptional = woOpt } }
            val workoutCard = makeWorkoutCardCell(
                workoutSubTypeWrap,
                dashboardConfig,
                data,
                date,
                woExtra,
                bodyPartTagWrap,
                workoutModel,
                alternates
            )
            workoutCard?.let { card ->
                list.add(card)
                card.alts?.let { alts ->
                    val altTopProgress = alts.maxByOrNull { it.completePercentage }
                    val selectedIndex =
                        if ((altTopProgress?.completePercentage ?: 0f) > card.completePercentage) {
                            (altTopProgress?.let { alts.indexOf(it) } ?: -1)
                        } else -1
                    card.selectedAltIndex = selectedIndex
                }
            }
        }
        return list
    }

    /**
     * Finds the first woExtra key that equals id or merely contains it as a substring, so "abc"
     * also matches "xabcx". Which key wins depends on the map's key order. That key's value must
     * be a map holding a "tags" list, whose entries are mapped through WO_TAGS; unknown tags are
     * dropped.
     */
    private fun getWoTagList(woExtra: Map<String, Any?>?, id: String): List<String> {
        val list = ArrayList<String>()
        val woMap = (woExtra?.keys?.let { keys ->
            keys.toList().firstOrNull { k -> k == id || k.contains(id) }?.let { k ->
                woExtra[k]
            }
        } as? Map<String, Any?>)

        woMap?.let { wm ->
            TagsRepository.getTagWrap(TAGS.WO_TAGS.value)?.let { wop ->
                (wm["tags"] as? List<String>)?.forEach { tag ->
                    wop.valueOf(tag)?.let { list.add(it) }
                }
            }
        }
        return list
    }

    private fun makeWorkoutCardCell(
        workoutSubTypeWrap: TagWrap?,
        dashboardConfig: DashboardConfig,
        data: ExploreScheduleWorkoutData,
        date: String,
        woExtra: Map<String, Any?>?,
        bodyPartTypeWrap: TagWrap?,
        wrk: WorkoutModel,
        alternates: List<WorkoutModel>?
    ): WorkoutCardCell? {
        // A card needs both a workout and a non-blank id; otherwise it returns null and callers
        // skip it.
        val workout = wrk.workout ?: return null
        val id = workout.id?.takeIf{ it.isNotBlank() } ?: return null
        val thumbnailUrl = workout.getThumbnailUrl()
        // Label precedence: cardio type, then intro, then the subtype's tag value if non-blank,
        // then the trainer's default workout tag if that feature is on, else an empty string.
        val label = when {
            workout.type == WorkoutType.CARDIO.value -> app.keyToString("cardio", R.string.cardio)
            (workout.intro == true) -> app.keyToString("workoutIntro", R.string.workoutIntro)
            else -> {
                workoutSubTypeWrap?.valueOf(workout.subType)?.takeIf { it.isNotBlank() } ?: run {
                    val defaultTag = TrainerRepository.trainer?.trainer?.features?.workoutDefaultTag == true
                    if (defaultTag) {
                        app.keyToString("defaultWorkoutTag", R.string.defaultWorkoutTag)
                    } else ""
                }
            }
        }
        // 1. Initial Type Check
        val dt = if (dashboardConfig.largeWorkout) DesignType.FullCard else DesignType.TextSideImage

        // 2. Correct type if image is missing
        val designType = if (thumbnailUrl.isNullOrEmpty()) DesignType.TextSideImage else dt

        // Combine / Dedup Tags - use local method
        val dayTags = getWorkoutTags(data, false)
        // combinedTags stays null when neither day tags nor workout tags exist, so the card gets
        // null tags rather than an empty list.
        var combinedTags: ArrayList<String>? = null
        if (dayTags.isNotEmpty()) combinedTags = ArrayList(dayTags)

        // Workout tags are appended after the non-inline day tags; duplicates are removed and the
        // result sorted when the cell is built.
        val woTags = getWoTagList(woExtra, id)
        if (woTags.isNotEmpty()) {
            if (combinedTags == null) combinedTags = ArrayList()
            combinedTags?.addAll(woTags)
        }

        // The aspect follows the corrected design type, so a card without a thumbnail uses
        // smallAspect even when largeWorkout is set. Completion comes from getWorkoutProgress for
        // the given date.
        return WorkoutCardCell(
            dt = designType,
            tp = DashboardSubSection.Workouts.Workouts.ordinal,
            aspect = (if (designType == DesignType.FullCard) dashboardConfig.woAspect else dashboardConfig.smallAspect).toFloat(),
            minHeight = (dashboardConfig.smallMinHeight).toInt(),
            isWorkout = true,
            id = id,
            topLabel = label,
            title = workout.subType,
            actualTitle = wrk.title ?: "--",
            imageUrl = ViewUtils.optimizedImageUrl(thumbnailUrl ?: "").takeIf { it.isNotBlank() },
            duration = workout.duration ?: 0,
            distance = (workout.distance ?: 0).toFloat(),
            completePercentage = getWorkoutProgress(workout, date).toFloat(),
            targetAreaList = workout.targetArea?.mapNotNull {
                bodyPartTypeWrap?.valueOf(it)
            } ?: emptyList(),
            alts = alternates?.mapNotNull {
                // Alternates are built with null alternates of their own, so nesting stops at one
                // level.
                this.makeWorkoutCardCell(workoutSubTypeWrap, dashboardConfig, data, date, woExtra, bodyPartTypeWrap, it, null)
            },
            wo = workout,
            isOptional = workout.isOptional,
            tags = combinedTags?.toSet()?.sorted() // Dedup just in case
        )
    }

    /**
     * Returns 0.0 for a null workout or a missing or blank user id. Otherwise it hands the
     * workout's progress entry for that date from the user's aggregated workout wrap to
     * wo.getProgress; that entry may be null.
     */
    private fun getWorkoutProgress(wo: Workout?, date: String): Double {
        return if (wo == null) 0.0 else {
            val userId = appPreference.getUserId()?.takeIf { it.isNotBlank() } ?: return 0.0
            wo.getProgress(
                Repo.get<IFDAggregateWorkoutRepo>()
                    .getAggregateWorkoutWrap(userId)?.getWorkoutProgress(date, wo.id)
            )
        }
    }

    /**
     * Chooses which workout represents a day, searching main first and then others. With a
     * non-zero preferred duration it takes the first workout lasting at least that long; with zero
     * or null it takes the longest, first on ties. Missing durations count as 0. For example, base
     * 30 with main 20 and others [25, 35, 40] picks the 35. It falls back to mainWorkout when the
     * day has no other list or nothing reaches the base.
     */
    protected fun getDurationBaseTitle(
        mainWrkDuration: Int?,
        mainWorkout: ExploreScheduleWorkout,
        map: Map<String, ExploreScheduleWorkoutData>,
        actualDayKey: String
    ): ExploreScheduleWorkout {
        val durationBase = mainWrkDuration ?: 0
        val dayData = map[actualDayKey]

        dayData?.other?.let { otherWorkouts ->
            val workouts = (listOf(mainWorkout) + otherWorkouts)

            return when {
                durationBase != 0 -> {
                    workouts.firstOrNull { (it.duration ?: 0) >= durationBase } ?: return mainWorkout
                }

                else -> {
                    workouts.maxByOrNull { it.duration ?: 0 } ?: return mainWorkout
                }
            }
        } ?: return mainWorkout
    }

    private fun createWorkoutCell(
        map: Map<String, ExploreScheduleWorkoutData>?,
        weekNo: Int,
        exploreSchedule: ExploreSchedule?,
        isScheduleCollectionLocked: Boolean,
        programStartDate: Date? = null,
        extraMap: Map<String, Any?>?
    ): List<Cell> {

        val list = ArrayList<Cell>()
        // A week without day data contributes no cells.
        val weekMap = map ?: return list

        val isDayTagEnabled = UserRepository.getCurrentUser()?.isScheduleDayTagEnabled == true
        val isDayTagContinuous = UserRepository.getCurrentUser()?.isScheduleDayTagContinuous == true
        val mainWrkDuration = UserRepository.getCurrentUser()?.exploreMainWorkoutDuration
        // Completion is read from the active plan's progress map, narrowed to this schedule's
        // entry and then indexed by absolute day number and workout id.
        val completeMap = PlanRepository.activePlan?.id?.let {
            Repo.get<IFDAggregateProgramProgressRepo>().getAggregateProgramProgressWrap(it)?.state?.map
        }

        val scheduleMap = exploreSchedule?.id?.let { completeMap?.get(it) }

        // Day keys such as "d3" are parsed to numbers; unparsable keys become 0. Sorting is
        // numeric, so d10 comes after d9. The day number is then (weekNo - 1) * 7 + dayIndex, for
        // example week 2 day 3 gives 10.
        weekMap.keys.map { it.replace("d", "").toIntOrNull() ?: 0 }.sorted().forEach { dayIndex ->

            val actualDayNumber = (weekNo-1)*7 + dayIndex

            // Today's 1-based program day is DateHelper.getDaysDifference between the start of
            // today and programStartDate, plus one. It is -1 without a start date, so no day is
            // marked today. A difference of 9 gives 10, which matches week 2 day 3.
            val todayDayNumber = programStartDate?.let {
                val todayDate = startOfDayCal().time
                DateHelper.getDaysDifference(todayDate, it) + 1
            } ?: -1
            val isToday = (todayDayNumber >= 0) && (todayDayNumber == actualDayNumber)
            // Continuous numbering shows the absolute program day; otherwise the number restarts
            // in each week.
            val continuousDay = if (isDayTagContinuous) actualDayNumber else dayIndex

            // The day title joins the day title string, the number and, for today, a today suffix,
            // then uppercases it in the default locale. It is empty when day tags are disabled.
            val dayKeyName = if (isDayTagEnabled) {
                (app.getString(R.string.dayTitle) + " " + continuousDay + if (isToday) " · ${app.getString(R.string.today)}" else "").uppercase(Locale.getDefault())
            } else ""

            var workoutTagsStr = ""
            // Day data is looked up again under the rebuilt "d" + number key.
            val actualDayKey = "d" + dayIndex

            // When the day's tags are a list, their DAY_TAGS values are sorted and joined with
            // bullets. The rest and optional branch below runs only when tags is absent or not a
            // list, because this let returns Unit even when no tag resolves.
            val dayTags = ArrayList<String>()
            (weekMap[actualDayKey]?.tags as? List<String>)?.let { tags ->
                TagsRepository.getTagWrap(TAGS.DAY_TAGS.value)?.let { tw ->
                    tags.forEach { tag ->
                        tw.valueOf(tag)?.let { dayTags.add(it) }
                    }
                }
                if (dayTags.isNotEmpty()) {
                    dayTags.sorted().forEach {
                        workoutTagsStr = if (workoutTagsStr.isEmpty()) {
                            it
                        } else {
                            "$workoutTagsStr ${ExploreUtil.app.getString(R.string.bullet)} $it"
                        }
                    }
                }
            } ?: run {
                // Rest takes precedence over the optional-workout label.
                if (weekMap[actualDayKey]?.rest == true) {
                    workoutTagsStr = if (workoutTagsStr.isEmpty()) {
                        ExploreUtil.app.getString(R.string.rest)
                    } else {
                        "$workoutTagsStr ${ExploreUtil.app.getString(R.string.bullet)} ${ExploreUtil.app.getString(R.string.rest)}"
                    }
                } else if (weekMap[actualDayKey]?.w_opt == true) {
                    workoutTagsStr = if (workoutTagsStr.isEmpty()) {
                        ExploreUtil.app.keyToString("optionalWorkout")
                    } else {
                        "$workoutTagsStr ${ExploreUtil.app.getString(R.string.bullet)} ${ExploreUtil.app.keyToString("optionalWorkout")}"
                    }
                }
            }

            // Days with no main workout, or whose main workout id is the REST type, add no info
            // cell.
            weekMap[actualDayKey]?.main?.let { mainWorkout ->
                if (mainWorkout.id != HomeDataUtils.WorkoutTypes.REST.value) {

                    // The duration-based pick supplies the title, subtitle and thumbnail, and
                    // drives the completion check.
                    val selectedWorkout = getDurationBaseTitle(mainWrkDuration, mainWorkout, weekMap, actualDayKey)

                    // A day counts as completed if the selected workout or any of its non-blank
                    // alternate ids is marked complete under this day's number.
                    val workoutSet = mutableSetOf<String?>()
                    workoutSet.add(selectedWorkout.id)
                    selectedWorkout.alternates?.mapNotNull { wrk ->
                        wrk.id?.takeIf { it.isNotBlank() }
                    }?.let {
                        workoutSet.addAll(it)
                    }

                    val isWorkoutCompleted = workoutSet.any { workoutId ->
                        scheduleMap?.days?.get(actualDayNumber.toString())?.get(workoutId)?.isComplete == true
                    }
                    // Challenge schedules take the slot from challengeSlot; otherwise the
                    // schedule's own slot is used, and a null slot defaults to "a" in the meta.
                    val slot = if(challengeId.isNullOrBlank()){
                        exploreSchedule?.slot
                    }else{
                        challengeSlot
                    }

                    // A locked collection never shows a day as completed. The meta stores
                    // zero-based week and day indices, so week 2 day 3 becomes 1 and 2, and
                    // carries the raw day data and that day's extra map.
                    list.add(
                        ScheduleWorkoutInfoCell(
                            dayTitle = dayKeyName,
                            workoutTitle = selectedWorkout.title,
                            time = ExploreUtil.getSubTitleTextWorkout(selectedWorkout, false),
                            image = selectedWorkout.thumbnail,
                            isLocked = isScheduleCollectionLocked,
                            isCompleted = if(isScheduleCollectionLocked) false else isWorkoutCompleted,
                            data = weekMap[actualDayKey],
                            weekNo = weekNo,
                            meta = ProgramMeta(
                                exploreSchedule?.id ?: "",
                                exploreSchedule?.titleLocalized(),
                                slot ?: "a",
                                weekNo - 1,
                                dayIndex - 1,
                                exploreSchedule?.restricted,
                                chmId = challengeId
                            ),
                            tags = workoutTagsStr.uppercase(),
                            agg = (extraMap?.get(actualDayKey)) as? Map<String, Any?>
                        )
                    )
                }
            }
        }
        return list
    }

    /**
     * Appends cells to the caller's list. Week keys such as "w4" are parsed, keys giving 0 or
     * failing to parse are dropped, and the rest sorted numerically. Each kept week up to
     * maxWeeksToShow adds a header and then its day cells.
     */
    protected fun generateWorkoutCells(
        schedule: ExploreSchedule,
        list: MutableList<Cell>,
        isMetaCircleEnabled: Boolean,
        isScheduleLocked: Boolean,
        maxWeeksToShow: Int? = null,
        programStartDate: Date? = null,
    ) {
        val sortedWeeks = schedule.data.keys
            .map { it.replace("w", "").toIntOrNull() ?: 0 }
            .sorted()
            .filter { it != 0 }

        // Holds weeks already folded into an earlier combined header, so they add neither a header
        // nor day cells.
        val processedWeeks = HashSet<Int>()

        for (weekNo in sortedWeeks) {

            if (maxWeeksToShow != null && weekNo > maxWeeksToShow) {
                continue
            }

            if (processedWeeks.contains(weekNo)) {
                continue
            }

            val weekKey = "w$weekNo"
            // The overview always comes from the first week of a combined run.
            val weekTitle = weekTitleLocalized(schedule, weekKey)

            // With week combining on, identical consecutive weeks share one header and only the
            // first week's day cells. For example, if w1 equals w2 and w3 differs, the header
            // reads the week title followed by "1 - 2", w2 is skipped, and w3 is handled normally.
            // The set keeps insertion order, so first and last are the run's ends.
            if (UserRepository.getCurrentUser()?.isScheduleWeekCombineEnabled == true) {

                val weeksToCombine = mutableSetOf<Int>()
                verifyNextWeek(schedule, weekNo, weeksToCombine)
                processedWeeks.addAll(weeksToCombine)

                if (weeksToCombine.size == 1) {

                    list.add(
                        ScheduleDetailHeaderCell(
                            title = app.getString(R.string.weekTitle) + " " + weekNo,
                            overview = weekTitle,
                            showTitle = schedule.wk_show_w_title,
                            showOverview = !isMetaCircleEnabled,
                        )
                    )
                } else {

                    list.add(
                        ScheduleDetailHeaderCell(
                            title = app.getString(R.string.weekTitle) + " " + weeksToCombine.firstOrNull() + " - " + weeksToCombine.lastOrNull(),
                            overview = weekTitle,
                            showTitle = schedule.wk_show_w_title,
                            showOverview = !isMetaCircleEnabled,
                            )
                    )
                }
            } else {

                list.add(
                    ScheduleDetailHeaderCell(
                        title = app.getString(R.string.weekTitle) + " " + weekNo,
                        overview = weekTitle,
                        showTitle = schedule.wk_show_w_title,
                        showOverview = !isMetaCircleEnabled,
                        )
                )
            }

            // Each week also passes its own entry from schedule.extra, which is indexed per day
            // key inside createWorkoutCell.
            list.addAll(
                createWorkoutCell(
                    schedule.data[weekKey],
                    weekNo,
                    schedule,
                    isScheduleLocked,
                    programStartDate,
                    schedule.extra?.get(weekKey)
                )
            )
        }
    }

    /**
     * Adds w to weekList and returns the same set. If week w + 1 exists with the same sorted day
     * keys and equal data for every day, it adds that week and recurses. The recursion depth
     * therefore grows with the length of the identical run.
     */
    fun verifyNextWeek(data: ExploreSchedule, w: Int, weekList: MutableSet<Int>): MutableSet<Int> {
        weekList.add(w)

        val nextWeekNo = w + 1
        if (data.data["w" + nextWeekNo] != null) {
            val currentWeekWorkouts = data.data["w$w"]
            val nextWeekWorkouts = data.data["w$nextWeekNo"]
            val currentWeekWorkoutsKeys = currentWeekWorkouts?.keys?.sorted()
            val nextWeekWorkoutsKeys = nextWeekWorkouts?.keys?.sorted()

            // Different day key sets end the run immediately, and w + 1 is not added.
            if (currentWeekWorkoutsKeys == nextWeekWorkoutsKeys) {
                currentWeekWorkouts?.keys?.sorted()?.forEach {
                    // Days are compared with equals on ExploreScheduleWorkoutData, and the first
                    // differing day ends the run.
                    if (currentWeekWorkouts[it] != nextWeekWorkouts?.get(it)) {
                        return weekList
                    }
                }
                weekList.add(nextWeekNo)
                verifyNextWeek(data, nextWeekNo, weekList)
                return weekList
            }
            return weekList
        }
        return weekList
    }

}
