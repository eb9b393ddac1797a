/*
 * Keeps one MediatorLiveData whose followed sources each call publish on every change; publish
 * follows any newly known source (the active plan, the current week's document), starts a
 * collection per plan, then replaces the whole list with buildDashboard's result. buildDashboard
 * walks the configured sections, handing workout sections to workoutCells, which makes cards
 * through toCardCell, and explore entries to railCell. The followed set, planId and planJob keep a
 * source or a plan's collection from being set up twice. lastCheckIn is only read at the next
 * rebuild, so storing it does not by itself refresh the list.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.explore.ExploreTextOverImageCell
import com.seltafen.fitness.modules.home.dashboard.DashRailCell
import com.seltafen.fitness.modules.home.dashboard.DashboardActionCardCell
import com.seltafen.fitness.modules.home.dashboard.DashboardSubSection
import com.seltafen.fitness.modules.home.dashboard.DesignType
import com.seltafen.fitness.modules.home.dashboard.FloatingCalendarDashCell
import com.seltafen.fitness.modules.home.dashboard.LockWorkoutCardCell
import com.seltafen.fitness.modules.home.dashboard.ProgramProgressCell
import com.seltafen.fitness.modules.home.dashboard.QuickActionsCell
import com.seltafen.fitness.modules.home.dashboard.SalutationCell
import com.seltafen.fitness.modules.home.dashboard.SectionHeaderCell
import com.seltafen.fitness.modules.home.dashboard.WorkoutCardCell
import com.seltafen.fitness.modules.home.getDayState
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.WeekRepository
import com.seltafen.repository.data.Day
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.ExploreGridDirection
import com.seltafen.repository.data.tileSize
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutType
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.FBCollection
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateProgramProgressWrap
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkoutWrap
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo
import com.seltafen.repository.platform.data.domain.checkin.FDCheckInWrap
import com.seltafen.repository.platform.data.domain.checkin.IFDCheckInRepo
import com.seltafen.repository.platform.data.domain.config.dashboard.DashboardConfig
import com.seltafen.repository.platform.data.domain.config.dashboard.SectionType
import com.seltafen.repository.platform.data.domain.trainer.FDDashStuffItem
import com.seltafen.repository.platform.data.domain.trainer.FDLeaderboardUserProfile
import com.seltafen.repository.platform.data.domain.trainer.FDLeaderboardUserSummary
import com.seltafen.repository.platform.data.domain.trainer.IFDLeaderboardUserRepo
import com.seltafen.repository.platform.data.domain.trainer.IFDTrainerRepo
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The launcher's state for the signed-in user: the dashboard cells, rebuilt whenever the user,
 * plan, week, check-ins or workout aggregate change; whether the check-in header card takes taps;
 * the last check-in date for the reminder; and the user's leaderboard rows of the plan's
 * challenges, from the plan's program progress.
 */
class HomeActivityViewModel(val app: Application, val prefs: AppPreference) : BaseScopeViewModel(app) {

    /**
     * Followed in init, so setting it rebuilds the dashboard; buildDashboard compares its value
     * with true, so null leaves the check-in card not clickable.
     */
    val _isCheckInHeaderCardClickable = MutableLiveData<Boolean>()

    /**
     * Only publish writes this, and only when a followed source emits; the read-only view below is
     * what the screen observes.
     */
    private val _dashboard = MediatorLiveData<List<Cell>>()
    val dashboardLiveData: LiveData<List<Cell>> = _dashboard

    /**
     * MediatorLiveData throws when a source is added again with a different observer, and each
     * follow call makes a new lambda, so this set lets every source be added once.
     */
    private val followed = mutableSetOf<LiveData<*>>()
    /**
     * The plan whose aggregate collection planJob runs; compared with the active plan's id on each
     * publish.
     */
    private var planId: String? = null
    private var planJob: Job? = null
    /**
     * Set by updateLastCheckinDateForReminder and passed to the check-in card builder at the next
     * rebuild.
     */
    private var lastCheckIn: FDCheckInWrap? = null

    init {
        // The results of these three reads are not kept.
        ConfigRepository.list()
        UserRepository.currentUser
        TrainerRepository.trainer
        val uid = prefs.userId
        // Without a user id nothing is followed, publish never runs and dashboardLiveData never
        // gets a value.
        if (!uid.isNullOrBlank()) {
            follow(UserRepository.get(FBCollection.User.getDocPath(uid)))
            follow(_isCheckInHeaderCardClickable)
            // Each emission of the user's valid check-ins goes to CheckInHeaderCollector, which
            // receives this view model.
            launch { (Repo.get() as IFDCheckInRepo).connectAllValidCheckIns(uid).collect(CheckInHeaderCollector(this@HomeActivityViewModel)) }
        }
    }

    private fun follow(source: LiveData<*>) {
        // add returns false for a source already followed, so no second observer is registered.
        if (followed.add(source)) _dashboard.addSource(source) { publish() }
    }

    fun updateLastCheckinDateForReminder(checkIn: FDCheckInWrap?) {
        // Stored even when null, which clears the check-in the next dashboard build sees.
        lastCheckIn = checkIn
        val uid = prefs.userId ?: return
        // No user id or no check-in date means nothing is saved, though lastCheckIn is already
        // updated above.
        val date = checkIn?.state?.date ?: return
        launch { saveLastCheckInDateForReminder(uid, date) }
    }

    /** Writes the user's totals of each challenge of the active plan to its leaderboard. */
    fun updateChallengeUserData(value: FDAggregateProgramProgressWrap) {
        // Without a user id or trainer id no leaderboard is written.
        val uid = prefs.userId ?: return
        val cid = prefs.trainerId ?: return
        val profile = UserRepository.currentUser?.user?.profile
        // Each challenge master gets its own write; a master without a progress id, or with no
        // entry under it in the aggregate's map, is skipped by return@forEach without stopping the
        // others.
        PlanRepository.activePlan?.scheduleMaster?.challengeMasters?.values?.flatten()?.forEach { master ->
            val progress = value.state.map?.get(master.getProgressId() ?: return@forEach) ?: return@forEach
            // One coroutine per master, so writes run independently and one failing does not stop
            // the rest; toLong drops any fraction, so a total of 152.7 becomes 152.
            launch {
                (Repo.get() as IFDLeaderboardUserRepo).updateUserLeaderboard(
                    cid, master.chmId ?: master.id, uid,
                    FDLeaderboardUserSummary(progress.totalCals().toLong(), progress.workoutDuration().toLong(), progress.workoutCount().toLong()),
                    FDLeaderboardUserProfile(profile?.image, profile?.imageData, profile?.name)
                )
            }
        }
    }

    /**
     * Follows the plan, this week's document and the plan's workout and program progress
     * aggregates as they become known, then rebuilds the list.
     */
    private fun publish() {
        // Following the plan's live data makes a plan change call publish again, which is how a
        // new plan reaches the checks below.
        PlanRepository.activePlan()?.let { follow(it) }
        val plan = PlanRepository.activePlan
        if (plan != null) {
            // The week path depends on today, so after a week boundary the next publish follows
            // the new week's document as well.
            weekPath(plan)?.let { follow(WeekRepository.get(it)) }
            // Only a changed plan id restarts the collection; other publishes reuse the running
            // job.
            if (planId != plan.id) {
                planId = plan.id
                // Cancelling the old job stops the previous plan's collection and its child
                // validation before the new plan's start.
                planJob?.cancel()
                planJob = launch {
                    // A child launch, so the collection below does not wait for validation, and
                    // cancelling planJob cancels both.
                    launch { validateChallengeAggregate(this@HomeActivityViewModel, plan.id) }
                    // Every aggregate emission reruns publish, so workout progress on the cards
                    // follows the aggregate.
                    Repo.get<IFDAggregateWorkoutRepo>().connectAggregateWorkoutWrap(prefs.userId).collect { publish() }
                }
            }
        }
        // With no active plan the list is still built, only without workout cells.
        _dashboard.value = buildDashboard(plan)
    }

    private fun weekPath(plan: PlanWrap): String? {
        val start = plan.plan.startDate ?: return null
        // Integer division turns the day difference into a week index: 10 gives 1, the second
        // entry of weeks; -6 to -1 also give 0, since division truncates toward zero.
        val index = DateHelper.getDaysDifference(todayId(), start, "yyyyMMdd") / 7
        // A missing or blank week id gives no path, so no week document is followed.
        val weekId = plan.plan.weeks?.getOrNull(index)?.takeIf { it.isNotBlank() } ?: return null
        return plan.documentOfCollection(PlanWrap.SubCollections.WEEKS, weekId)
    }

    /**
     * The salutation, the check-in card, then each configured section (the defaults when the
     * trainer sets none) under its header with its explore entries as a rail, and the quick actions.
     */
    private fun buildDashboard(plan: PlanWrap?): List<Cell> {
        val trainer = prefs.trainerId?.let { Repo.get<IFDTrainerRepo>().getTrainer(it) }?.state
        // No trainer id or no trainer state falls back to DashboardConfig(false).
        val config = trainer?.dashboardConfigSchedule ?: DashboardConfig(false)
        val cells = mutableListOf<Cell>()
        // Only the first salutation with text is shown; none gives no salutation cell.
        config.salutations.firstNotNullOfOrNull { it.text }?.let { cells.add(SalutationCell(it)) }
        if (CheckInUtils.isCheckInAllowed) {
            // The card builder's title becomes the subtitle; a null card adds nothing even when
            // check-ins are allowed.
            CheckInUtils.getCheckInCard(app, plan?.plan, lastCheckIn?.checkIn)?.let {
                cells.add(DashboardActionCardCell("checkins", app.getString(R.string.home_check_ins), it.title,
                    _isCheckInHeaderCardClickable.value == true))
            }
        }
        // The section's index is its order, handed to its workout and rail cells.
        config.sections.forEachIndexed { order, section ->
            cells.add(SectionHeaderCell(section.type, section.title ?: section.type.replaceFirstChar { it.uppercase() }))
            if (config.type(section.type) == SectionType.Workouts && plan != null) cells.addAll(workoutCells(plan, order, config))
            // Only the first dash-stuff entry whose key is the section type and whose item list is
            // not empty becomes a rail.
            trainer?.dashStuff?.dashStuff?.find { it.key == section.type && it.itemList.isNotEmpty() }?.let { cells.add(railCell(it, order)) }
        }
        // Quick actions always come last, after every section.
        if (config.inAppActions.isNotEmpty()) cells.add(QuickActionsCell(config.inAppActions))
        return cells
    }

    /**
     * Today's place in the plan, its running programs and its workouts; a workout whose slot has
     * no running program, or whose program is restricted from today, stays locked.
     */
    private fun workoutCells(plan: PlanWrap, order: Int, config: DashboardConfig): List<Cell> {
        val uid = prefs.userId ?: return emptyList()
        val today = todayId()
        // With no user id or no day for today the section shows only its header.
        val day: Day = WeekRepository.getDay(today) ?: return emptyList()
        val masters = plan.getActiveMasters(ExploreEntryType.SCHEDULES).orEmpty()
        // The calendar cell for today always leads the section, ahead of program and workout
        // cards.
        val cells = mutableListOf<Cell>(FloatingCalendarDashCell(today, day.getDayState(uid, today)))
        masters.flatMap { it.current.orEmpty() }.mapNotNull { it.master.title }.forEach { cells.add(ProgramProgressCell(it, null)) }
        val aggregate = Repo.get<IFDAggregateWorkoutRepo>().getAggregateWorkoutWrap(uid)
        // Rest workouts are dropped before alternates are matched, so a rest day is never shown as
        // an alternate.
        val workouts = day.workouts.orEmpty().filter { it.type != WorkoutType.REST.value }
        // Only main workouts become cards; an alternate is attached to the workout it names. Given
        // A, B alternate to A, and C, the cards are A with alts [B] and C, at indexes 0 and 1.
        workouts.filter { it.isAlternateTo == null }.forEachIndexed { index, wo ->
            val slot = wo.programSlot ?: "a"
            // The first running program of the master for that slot decides whether the card is
            // locked.
            val master = masters.firstOrNull { it.slot == slot }?.current?.firstOrNull()?.master
            cells.add(
                if (master == null || DateHelper.isDateAfter(master.restricted))
                    LockWorkoutCardCell(order, index, wo.getNameLocalized() ?: "--", wo.subType, true,
                        config.smallAspect.toFloat(), config.smallMinHeight.toInt(), slot)
                else wo.toCardCell(config, today, aggregate, workouts.filter { it.isAlternateTo == wo.id })
            )
        }
        return cells
    }

    /** A section's explore entries as one rail of tiles, shaped by the section's meta. */
    private fun railCell(stuff: FDDashStuffItem, order: Int): DashRailCell {
        // Missing meta gives 2 columns and a square aspect; meta's own tileSize wins over one
        // computed from them.
        val cols = stuff.meta?.columns ?: 2.0
        val aspect = stuff.meta?.aspect ?: 1.0
        // Thumbnail, title and duration text come from the item's data map; a value that is not a
        // String becomes null.
        val tiles = stuff.itemList.map { item ->
            ExploreTextOverImageCell(item.id, item.type, stuff.meta?.tileSize ?: tileSize(aspect, cols),
                imageUrl = item.data["thumbnail"] as? String, imageAspect = aspect.toFloat(), imageType = stuff.meta?.shapeType,
                textTitle = item.data["title"] as? String, textSubTitle = item.data["duration_text"] as? String,
                textAlignment = stuff.meta?.alignment, stroke = stuff.meta?.stroke,
                gridDirection = ExploreGridDirection.HORIZONTAL, gridColumns = cols.toFloat())
        }
        return DashRailCell(stuff.key, order, cols.toFloat(), aspect.toFloat(), tiles)
    }

    private fun Workout.toCardCell(config: DashboardConfig, date: String, aggregate: FDAggregateWorkoutWrap?, alternates: List<Workout>?): WorkoutCardCell {
        // A blank thumbnail counts as none, which rules out the full card below.
        val image = getThumbnailUrl()?.takeIf { it.isNotBlank() }
        // The full card needs both the large-workout setting and an image; its aspect is woAspect,
        // the side-image card's smallAspect.
        val design = if (config.largeWorkout && image != null) DesignType.FullCard else DesignType.TextSideImage
        // Alternates are built with null alternates, so only one level of alternates reaches a
        // card; a null id gives an empty string.
        return WorkoutCardCell(
            dt = design,
            tp = DashboardSubSection.Workouts.Workouts.ordinal,
            aspect = (if (design == DesignType.FullCard) config.woAspect else config.smallAspect).toFloat(),
            minHeight = config.smallMinHeight.toInt(),
            isWorkout = true,
            id = id ?: "",
            topLabel = subType ?: "",
            title = subType,
            actualTitle = getNameLocalized() ?: "--",
            imageUrl = image,
            duration = duration ?: 0,
            distance = (distance ?: 0.0).toFloat(),
            completePercentage = getProgress(aggregate?.getWorkoutProgress(date, id)).toFloat(),
            targetAreaList = emptyList(),
            alts = alternates?.map { it.toCardCell(config, date, aggregate, null) },
            wo = this,
            isOptional = isOptional,
            tags = null
        )
    }
}
