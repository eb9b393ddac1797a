/*
 * Lets the user view and edit the logged sets of one exercise in one workout group, either during
 * a live workout or afterwards. setUp stores the bundle, resolves the exercise and its cached
 * document, and loads alternates. It then calls initDayWise, which feeds onDayWiseWrap with the
 * stored day-wise record from the repository's in-memory copy (live) or an observed lookup
 * (manual). onDayWiseWrap keeps a private copy of that record, builds the editable set list in
 * initLocalState, and postUpdate renders that list as cells on stateCellsLiveData. User events
 * change the set list and re-render. save writes the list back under logKey() and either replaces
 * the repository's local copy (live) or persists it (manual).
 */
package com.seltafen.fitness.ui.workout

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.profile.cell.trackmeasurementcells.SaveTracksCell
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.RepWeightEditCell
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.support.extension.ifZero
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.ExerciseData
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutDayWise
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.data.WorkoutMode
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * setUp must run first: mWorkoutPassableBundle is lateinit, so logKey, initDayWise and save throw
 * UninitializedPropertyAccessException before it.
 */
class ExTrackerLogViewModel(val app: Application) : BaseScopeViewModel(app) {

    protected lateinit var mWorkoutPassableBundle: WorkoutPassableBundle

    private fun getWorkout(): Workout? {
        return mWorkoutPassableBundle.baseWorkout
    }

    private fun getDayId(): String? {
        return mWorkoutPassableBundle.dayId
    }

    /**
     * Key under which this exercise's sets live in dayWise.log, and which is passed to the
     * trackers. For refPath "abc" in group 2 it is "abc:group2", or "abc:group2:1" when the
     * exercise index is 1. Index 0 adds no suffix. syncCompletedGroupOf reads the group number
     * back from the second ':'-separated field, so the two formats must stay in step.
     */
    fun logKey(): String {
        val refPath = primaryExerciseData?.exMeta?.refPath
        return "$refPath:group$selectedGroupIndex".let {
            if (selectedExerciseIndex > 0) {
                "$it:$selectedExerciseIndex"
            } else it
        }
    }

    /**
     * Set only by setUp, once the group meta and cached document are both found; while null,
     * onDayWiseWrap, initLocalState and postUpdate return early.
     */
    internal var primaryExerciseData: ExerciseData? = null

    /**
     * Null until setUp; initLocalState and postUpdate stop without it.
     */
    private var selectedGroupIndex: Int? = null
    private var selectedExerciseIndex: Int = 0
    /**
     * Copy of the loaded day-wise record with its own log objects; save writes the edited sets
     * into it.
     */
    private var savedDayWiseState: WorkoutDayWiseWrap? = null

    private var dayId: String? = null
    private var workout: Workout? = null
    private var isDuringLiveWorkout: Boolean = false

    private val DEFAULT_REP = 10
    private val DEFAULT_DURATION = 300
    private val DEFAULT_WEIGHT = 10.0

    /**
     * Exercise chosen in the title spinner, or differentAltSpinnerCell when sets use different
     * exercises; stays null when there are no alternates, which hides the title cell.
     */
    private var localAltPickerState: LogExerciseSpinnerCell? = null
    /**
     * One list instance, cleared and refilled by postUpdate and posted as-is each time.
     */
    private val stateCells: ArrayList<Cell> = arrayListOf()
    private var localNotesState: String? = ""
    /**
     * Empty when the exercise has no alternates; otherwise the primary exercise comes first, then
     * its alternates and any other exercises found in the saved logs.
     */
    internal val alternateExercises: MutableList<ExerciseData> = mutableListOf()
    /**
     * Log key paired with the editable set list; built once in initLocalState, so later day-wise
     * emissions do not overwrite the user's edits.
     */
    private var localExerciseLogState: Pair<String, MutableList<WorkoutLog>>? = null
    /**
     * -1 means no set is selected for deletion; otherwise a 0-based index into the set list.
     */
    private var indexSelectedForDeletion = -1
    /**
     * Marker option meaning "sets use different exercises"; onAltChangeDefault recognises it by id
     * and postUpdate by equality.
     */
    private val differentAltSpinnerCell =
        LogExerciseSpinnerCell(
            "different_exercises",
            app.getString(R.string.differentAlternates)
        )

    // ---- LiveData ---------------------
    val dayMediatorLiveData = MediatorLiveData<WorkoutDayWiseWrap>()
    /**
     * Only ever posted to: a generic title when alternates exist, else the exercise name.
     */
    val exerciseNameLiveData = MediatorLiveData<String>()
    /**
     * Receives the repository's local copy after each manual-mode load, not the record just
     * loaded.
     */
    val dayWiseLiveData = MutableLiveData<WorkoutDayWiseWrap?>()
    val stateCellsLiveData = MutableLiveData<List<Cell>>()
    // ---- LiveData ---------------------

    fun setUp(
        woBundle: WorkoutPassableBundle,
        selectedExercise: String,
        selectedGroupIndex: Int,
        exIndexInGroup: Int,
        isDuringLiveWorkout: Boolean
    ) {
        mWorkoutPassableBundle = woBundle
        // Clear challenge and program meta lists
        mWorkoutPassableBundle.challengeMetaList = listOf()
        mWorkoutPassableBundle.programMetaList = listOf()

        this.selectedGroupIndex = selectedGroupIndex
        this.selectedExerciseIndex = exIndexInGroup
        this.isDuringLiveWorkout = isDuringLiveWorkout

        // The index counts only entries with the same refPath. For a group [A, B, A],
        // selectedExercise A with index 1 picks the third entry. Any failed lookup returns and
        // leaves primaryExerciseData null.
        val meta = getWorkout()?.wOGroups?.getOrNull(selectedGroupIndex)?.exerciseMetaList?.filter {
            it.refPath == selectedExercise
        }?.getOrNull(exIndexInGroup) ?: return
        // The exercise document must already be cached; otherwise setup stops here with nothing
        // loaded.
        val exDoc = ExerciseRepository.getCachedData(selectedExercise) ?: return
        primaryExerciseData = ExerciseData(meta, exDoc)

        launch(Dispatchers.Main) {
            // The loading flag is raised only when alternates must be fetched, and cleared after
            // in either case.
            if (!ExerciseRepository.areAlternatesCached(
                    meta,
                    exDoc
                )
            ) loadDataLD.postValue(true)
            val alternates = ExerciseRepository.getAlternates(
                meta,
                exDoc
            ).filter { it.exWrap.id != exDoc.id }
            loadDataLD.postValue(false)
            // The primary is inserted at index 0 only when real alternates exist, so a non-empty
            // list always has at least two entries.
            alternateExercises.clear()
            if (alternates.isNotEmpty()) {
                alternateExercises.add(primaryExerciseData!!)
                alternateExercises.addAll(alternates)
            }
            // Called after the alternates are known, so onDayWiseWrap and the spinner logic see
            // them.
            initDayWise()
        }
    }

    internal fun initDayWise() {
        // Plan id falls back to "free" when there is no active plan.
        val planId = PlanRepository.getActivePlan()?.id ?: "free"
        // Returns if the bundle has no day-wise id for the current mode.
        val dayWiseId =
            mWorkoutPassableBundle.getWorkoutDayWiseId(if (isDuringLiveWorkout) WorkoutMode.Live else WorkoutMode.Manual)
                ?: return

        if (isDuringLiveWorkout) { // if it is during live workout load previous state of day wise from repo
            // Live mode reads the repository's in-memory copy; if it is null nothing is loaded.
            // id, remotePath and dayWise here are that copy's own properties.
            WorkoutDayWiseRepository.localCopy?.apply {
                onDayWiseWrap(planId, id, remotePath, dayWise)
            }
        } else { // if it is not during workout and user is viewing exLogViewer for this day's workout
            WorkoutDayWiseRepository.getWorkoutDayWiseById(dayWiseId).apply {
                // The lookup feeds the mediator, which forwards emissions only while it has an
                // active observer. Each emission rebuilds savedDayWiseState through onDayWiseWrap.
                dayMediatorLiveData.addSource(this) {
                    if (it.isSuccessful()) {
                        it.data()?.let { dayWiseWrap ->
                            onDayWiseWrap(
                                planId = planId,
                                dayWiseId = dayWiseWrap.id,
                                path = dayWiseWrap.remotePath,
                                dayWise = dayWiseWrap.dayWise
                            )
                        }
                    } else {
                        // A failed lookup still opens the screen, with a fresh empty record for
                        // the same id.
                        WorkoutDayWiseWrap.make(dayWiseId).let {
                            onDayWiseWrap(
                                planId = planId,
                                dayWiseId = it.id,
                                path = it.remotePath,
                                dayWise = it.dayWise
                            )
                        }
                    }
                    dayWiseLiveData.postValue(WorkoutDayWiseRepository.localCopy)
                }
            }
        }
    }

    internal fun onDayWiseWrap(planId: String, dayWiseId: String, path: String, dayWise: WorkoutDayWise) {
        dump("onDayWiseWrap called $dayWiseId $path")

        val exData = primaryExerciseData ?: return

        // Round-tripping the log through Gson builds new maps, lists and logs. Later edits to the
        // saved state therefore never reach the lists held by the incoming dayWise.
        val exerciseLogType = object : TypeToken<HashMap<String, ArrayList<WorkoutLog>>>() {}.type
        val logObject =
            Gson().fromJson<HashMap<String, ArrayList<WorkoutLog>>>(Gson().toJson(dayWise.log), exerciseLogType)

        savedDayWiseState = WorkoutDayWiseWrap(
            _id = dayWiseId,
            _path = path,
            dayWise = dayWise.copy().apply {
                log = logObject
            }
        )

        savedDayWiseState?.apply {
            // workoutId combines day and workout, e.g. "d1:w9"; plan and type are overwritten on
            // every call.
            savedDayWiseState?.dayWise?.workoutId = "${getDayId()}:${getWorkout()?.id}"
            this.dayWise.plan_id = planId
            this.dayWise.type = HomeDataUtils.WorkoutTypes.WORKOUT.value
        }
        launch {
            val logKey = logKey()
            // Ids of other exercises already logged under this key. The primary's own id is
            // excluded.
            val altExercisesLoggedIds = dayWise.log?.get(logKey)?.mapNotNull { it.eid }?.filter {
                it != exData.exWrap.id
            }?.toSet() ?: emptySet()

            // Only ids not yet in alternateExercises are fetched. Logs {x, y} with alternates {p,
            // x} fetch just y.
            val altExerciseIdsToUpdate =
                altExercisesLoggedIds - alternateExercises.map { it.exWrap.id }.toSet()

            val list = arrayListOf<ExerciseData>()
            if (!ExerciseRepository.areExIdsCached(altExerciseIdsToUpdate.toList())) {
                loadDataLD.postValue(true)
            }
            // Each fetched document is wrapped with the primary exercise's meta, and null
            // responses are skipped.
            altExerciseIdsToUpdate.forEach { exId ->
                ExerciseRepository.getDocument(exId) { response ->
                    response ?: return@getDocument
                    list.add(ExerciseData(exData.exMeta, response))
                }
            }
            loadDataLD.postValue(false)
            alternateExercises.addAll(list)
            // Local state is built first; postUpdate renders it.
            initLocalState()
            postUpdate()
        }
    }

    /**
     * Reads the tracker's stored primary value for this exercise, set number and log key. Zero
     * falls back to the tracker's local default; for a Reps tracker, 9999.0 is also replaced by
     * that default. The result goes through toServerValue when the tracker has one. Callers pass
     * the 1-based set number.
     */
    private fun primaryValue(exMeta: ExerciseMeta, exId: String, index: Int = 0): Double {
        val tracker = ExTracker.getExTrackerPrimary(app, exMeta)
        var primaryValue = tracker.getPrimaryValue(exId, index, logKey()).ifZero {
            tracker.localDefaultValue
        }
        if (primaryValue == 9999.0 && tracker is ExTracker.Reps) {
            primaryValue = tracker.localDefaultValue
        }
        val toServerValue = tracker.toServerValue
        return toServerValue?.invoke(primaryValue) ?: primaryValue
    }

    private fun secondaryValue(exMeta: ExerciseMeta, exId: String, index: Int = 0): Double {
        // An RM tracker is swapped for the weight tracker, so the second value is a weight. Zero
        // falls back to the tracker's default.
        var tracker: ExTracker? = ExTracker.getExTrackerSecondary(app, exMeta)
        if (tracker is ExTracker.RM) {
            tracker = ExTracker.getTrackerType(app, ExerciseTypeKeys.WEIGHT.value, exMeta)
        }
        val secondaryValue = tracker?.getSecondaryValue(exId, index, logKey()).ifZero {
            tracker?.localDefaultValue ?: 0.0
        }
        val toServerValue = tracker?.toServerValue
        return toServerValue?.invoke(secondaryValue) ?: secondaryValue
    }

    /**
     * Builds setCount completed sets; set numbers 1..setCount are passed as index, so setCount 3
     * asks the trackers for sets 1, 2 and 3.
     */
    private fun defaultWorkoutLogs(exData: ExerciseData, setCount: Int) = arrayListOf<WorkoutLog>().apply {
        val exMeta = exData.exMeta
        for (i in 0 until setCount) {
            add(
                WorkoutLog(
                    completed = true,
                    ref_type = ExTracker.getLogTrackerKey(exMeta),
                    value1 = primaryValue(exMeta, exData.exWrap.id, i + 1),
                    value2 = secondaryValue(exMeta, exData.exWrap.id, i + 1),
                    eid = exData.exWrap.id,
                    name = exData.exWrap.exDetail.nameLocalized
                )
            )
        }
    }

    private fun initLocalState() {
        val primaryExerciseData = primaryExerciseData ?: return
        val selectedGroupIndex = this.selectedGroupIndex ?: return
        val workout = getWorkout() ?: return
        // An AMRAP group always gets a single set; other groups use sets(). A missing group stops
        // the method.
        val setCount = workout.wOGroups?.getOrNull(selectedGroupIndex)?.run {
            if (type == WorkoutSetType.AMRAP.value) 1 else sets()
        } ?: return


        // ------------------------------------ Notes Content --------------------------------------------------
        val trackerKey = ExTracker.getLogTrackerKey(primaryExerciseData.exMeta)
        // Notes are keyed "exerciseId:trackerKey", the same key save writes to.
        localNotesState =
            savedDayWiseState?.dayWise?.exHistory?.get("${primaryExerciseData.exWrap.id}:$trackerKey")?.notes

        // Guarded so the list is built only once per view model.
        if (localExerciseLogState == null) {
            // The list is new, but its WorkoutLog objects are shared with savedDayWiseState's log;
            // save stores copies back under the key.
            val exerciseLogs =
                savedDayWiseState?.dayWise?.log?.get(logKey())?.let { ArrayList(it) } ?: arrayListOf()
            // Backfills empty values. ref_type holds the primary and optional secondary tracker
            // keys joined by "_w_". Logs without ref_type are skipped, but they keep their
            // position, so the set number stays index + 1.
            exerciseLogs.forEachIndexed { index, workoutLog ->
                val refType = workoutLog.ref_type ?: return@forEachIndexed
                val set = index + 1
                val trackerKeys = refType.split("_w_")
                val primaryTracker = trackerKeys.getOrNull(0) ?: return@forEachIndexed
                val secondaryTracker = trackerKeys.getOrNull(1)

                val primaryExTracker = ExTracker.getTrackerType(
                    app,
                    primaryTracker,
                    primaryExerciseData.exMeta
                )

                val secondaryExTracker = secondaryTracker?.let {
                    ExTracker.getTrackerType(
                        app,
                        secondaryTracker,
                        primaryExerciseData.exMeta
                    ).run { if (this is ExTracker.RM) ExTracker.getTrackerType(app, ExerciseTypeKeys.WEIGHT.value, primaryExerciseData.exMeta) else this }
                }

                val value1 = workoutLog.value1 ?: 0.0
                // A zero value1 falls back to the older duration field (Duration tracker) or value
                // field. Only when that is also zero is value1 filled from tracker history.
                // Example: value1 null, value 12 leaves value1 unset and shows 12; value 0 writes
                // the tracker's value for that set.
                val primaryValue = if (value1 == 0.0)
                    (if (primaryExTracker is ExTracker.Duration) workoutLog.duration.toDouble() else workoutLog.value)
                else value1

                val value2 = workoutLog.value2 ?: 0.0
                val secondaryValue = if (value2 == 0.0)
                    workoutLog.weight
                else value2
                // value1 is written only when both sources are zero. postUpdate repeats the same
                // fallback when rendering.
                if (primaryValue == 0.0) workoutLog.value1 =
                    primaryExTracker.getPrimaryValue(workoutLog.eid, set, logKey())
                if (secondaryValue == 0.0 && secondaryExTracker != null) workoutLog.value2 =
                    secondaryExTracker.getSecondaryValue(workoutLog.eid, set, logKey())
            }
            // The list is stored with the key it was read under.
            localExerciseLogState = logKey() to exerciseLogs
        }
        // --------------------------------------------------------------------------------------

        // ---------------------------------- Alt Exercise  -----------------------------------
        localExerciseLogState?.let { (logKey, workoutLogs) ->
            val exIdInLocalLog = workoutLogs.map { it.eid ?: primaryExerciseData.exWrap.id }.toSet()
            if (workoutLogs.isEmpty() || workoutLogs.all { it.isEmpty() }) { // prefill defaults when no set has been logged
                // Replaces the whole list with setCount default sets for the primary exercise.
                val list = defaultWorkoutLogs(primaryExerciseData, setCount)
                localExerciseLogState?.second?.apply {
                    clear()
                    addAll(list)
                }
            }

            // Spinner choice: eids {p} or none keep the primary. A single other id x selects x,
            // named "N/A" if it is not in alternateExercises. Two or more ids select the
            // "different exercises" marker.
            var spinnerCell = LogExerciseSpinnerCell(
                primaryExerciseData.exWrap.id,
                primaryExerciseData.exWrap.exDetail.nameLocalized ?: "N/A"
            )
            if (alternateExercises.isNotEmpty()) {
                if (exIdInLocalLog.isNotEmpty() && !(exIdInLocalLog.size == 1 && exIdInLocalLog.first() == primaryExerciseData.exWrap.id)) {
                    if (exIdInLocalLog.size == 1) {
                        val firstAltId = exIdInLocalLog.first()
                        spinnerCell = LogExerciseSpinnerCell(
                            firstAltId,
                            alternateExercises.firstOrNull { it.exWrap.id == firstAltId }?.exWrap?.exDetail?.nameLocalized
                                ?: "N/A"
                        )
                    } else {
                        spinnerCell = differentAltSpinnerCell
                    }
                }
                // Set only when alternates exist; otherwise it stays null and the title cell is
                // not shown.
                localAltPickerState = spinnerCell
            }
        }
        // --------------------------------------------------------------------------------------
    }

    /**
     * setIndex is 1-based; an index outside the list is ignored. Values are converted to server
     * units before storing.
     */
    private fun updateStateValues(cell: RepWeightEditCell) {
        localExerciseLogState?.second?.getOrNull(cell.setIndex - 1)?.apply {
            value1 =
                cell.primaryToServerValue?.invoke(cell.primaryValue) ?: cell.primaryValue
            value2 =
                cell.secondaryToServerValue?.invoke(cell.secondaryValue) ?: cell.secondaryValue
        }
    }

    /**
     * Rewrites one set for the alternate chosen in that cell, with fresh tracker values for its
     * set number. Needs a non-null selectedAltExercise and a setIndex inside the list.
     */
    private fun setLogWithSelectedAlt(cell: RepWeightEditCell) {
        cell.selectedAltExercise!!.apply {
            localExerciseLogState?.second?.apply {
                get(cell.setIndex - 1).apply {
                    ref_type = ExTracker.getLogTrackerKey(exMeta)
                    value1 = primaryValue(exMeta, exWrap.id, cell.setIndex)
                    value2 = secondaryValue(exMeta, exWrap.id, cell.setIndex)
                    eid = exWrap.id
                    name = exWrap.exDetail.nameLocalized
                }
            }
        }
    }

    /**
     * Rebuilds the whole cell list from local state and posts it. Nothing renders until both the
     * primary exercise and the set list exist.
     */
    private fun postUpdate() {
        val exData = primaryExerciseData ?: return
        localExerciseLogState?.second ?: return
        val selectedGroupIndex = this.selectedGroupIndex ?: return
        val workout = getWorkout()

        val groupType = workout?.wOGroups?.getOrNull(selectedGroupIndex)?.type

        if (alternateExercises.isNotEmpty()) {
            exerciseNameLiveData.postValue(app.getString(com.seltafen.fitness.R.string.exerciseLogTitle))
        } else {
            exerciseNameLiveData.postValue(exData.exWrap.exDetail.nameLocalized)
        }

        // Any set selected for deletion puts every cell into deletion mode.
        val isCellMarkedForDeletion = indexSelectedForDeletion > -1

        stateCells.clear()

        if (localAltPickerState != null && alternateExercises.isNotEmpty()) {
            // The title offers every alternate plus the "different exercises" marker.
            stateCells.add(
                RepWeightExerciseTitleCell(alternateExercises.map { altExData ->
                    LogExerciseSpinnerCell(
                        altExData.exWrap.id,
                        altExData.exWrap.exDetail.nameLocalized ?: "N/A"
                    )
                }.toMutableList().apply {
                    if (isNotEmpty()) add(differentAltSpinnerCell)
                },
                    localAltPickerState ?: alternateExercises.map { LogExerciseSpinnerCell(it.exWrap.id, it.exWrap.exDetail.nameLocalized ?: "N/A") }.getOrNull(0)!!,
                    isCellMarkedForDeletion)
            )
        }

        // One edit cell per set. Logs without ref_type produce no cell, but the other cells keep
        // their position-based set numbers.
        stateCells.addAll(localExerciseLogState?.second?.mapIndexedNotNull { index, workoutLog ->
            val refType = workoutLog.ref_type ?: return@mapIndexedNotNull null
            val set = index + 1
            val trackerKeys = refType.split("_w_")
            val primaryTracker = trackerKeys.getOrNull(0) ?: return@mapIndexedNotNull null
            val secondaryTracker = trackerKeys.getOrNull(1)

            // Trackers here are looked up without exercise meta, and an RM secondary is not
            // swapped for weight.
            val primaryExTracker = ExTracker.getTrackerType(app, primaryTracker)
            val secondaryExTracker = if (secondaryTracker != null) ExTracker.getTrackerType(
                app,
                secondaryTracker
            ) else null


            val value1 = workoutLog.value1 ?: 0.0

            val primaryValue = (if (value1 == 0.0)
                (if (primaryExTracker is ExTracker.Duration) workoutLog.duration.toDouble() else workoutLog.value)
            else value1).let {
                // Stored values go through the tracker's converter for display; updateStateValues
                // converts edits back with toServerValue.
                primaryExTracker.getConverter()?.invoke(it) ?: it
            }

            val value2 = workoutLog.value2 ?: 0.0
            val secondaryValue = (if (value2 == 0.0) workoutLog.weight
            else value2).let {
                secondaryExTracker?.getConverter()?.invoke(it) ?: it
            }

            RepWeightEditCell(
                workoutLog.ref_type ?: exData.exMeta.ref_type!!,

                groupType,
                set,
                primaryValue = primaryValue,
                primaryTrackerType = primaryExTracker.trackerInputType,
                primaryUnit = primaryExTracker.unit,
                primaryToServerValue = primaryExTracker.toServerValue,
                primaryFormatter = primaryExTracker.getFormatter(),
                primaryNumberStyle = Pair(
                    primaryExTracker.valueNumberInput,
                    primaryExTracker.subValueNumberInput
                ),
                secondaryValue = secondaryValue,
                secondaryTrackerType = secondaryExTracker?.trackerInputType,
                secondaryUnit = secondaryExTracker?.unit,
                secondaryToServerValue = secondaryExTracker?.toServerValue,
                secondaryFormatter = secondaryExTracker?.getFormatter(),
                secondaryNumberStyle = Pair(
                    secondaryExTracker?.valueNumberInput,
                    secondaryExTracker?.subValueNumberInput
                ),
                changeToDifferentExercise = localAltPickerState == differentAltSpinnerCell,
                selectedAltExercise = alternateExercises.firstOrNull { it.exWrap.id == workoutLog.eid }
                    ?: alternateExercises.firstOrNull(),
                alternateExercises = alternateExercises,
                isCellMarkedForDeletion = isCellMarkedForDeletion,
                isCellSelectedForDeletion = index == indexSelectedForDeletion
            )
        } ?: listOf())
        // Every list ends with the add-set, notes and save cells.
        stateCells.add(ExerciseRepsAddNewCell(isCellMarkedForDeletion))
        stateCells.add(ExNotesCell(localNotesState ?: ""))
        stateCells.add(SaveTracksCell(isCellMarkedForDeletion))
        stateCellsLiveData.postValue(stateCells)
    }

    fun onAddSet() {
        var exData = primaryExerciseData ?: return
        // A new set uses the alternate picked in the title spinner. The marker's id matches no
        // exercise, so it falls back to the primary.
        if (localAltPickerState != null && localAltPickerState!!.id != exData.exWrap.id) {
            alternateExercises.firstOrNull { it.exWrap.id == localAltPickerState?.id }
                ?.run {
                    exData = this
                }
        }
        // The set number is size + 1; nothing happens before the set list is built.
        localExerciseLogState?.second?.run {
            add(
                WorkoutLog(
                    completed = true,
                    ref_type = ExTracker.getLogTrackerKey(exData.exMeta),
                    value1 = primaryValue(exData.exMeta, exData.exWrap.id, size + 1),
                    value2 = secondaryValue(exData.exMeta, exData.exWrap.id, size + 1),
                    eid = exData.exWrap.id,
                    name = exData.exWrap.exDetail.nameLocalized
                )
            )
            postUpdate()
        }
    }

    private fun syncCompleted(dayWiseWrap: WorkoutDayWiseWrap) {
        val logs = dayWiseWrap.dayWise.log ?: return
        // Counts completed sets across every key in the record, but an AMRAP group counts at most
        // one. Example: a normal group with 2 of 3 sets done plus an AMRAP group with 4 done gives
        // 3.
        val completed: Int = logs.entries.fold(0, { acc, (logKey, logs) ->
            val group = syncCompletedGroupOf(logKey)
            val logsCompletedCount = if (group?.type == WorkoutSetType.AMRAP.value) {
                if (logs.any { it.completed }) 1 else 0
            } else {
                logs.filter { it.completed }.size
            }
            acc + logsCompletedCount
        })
        dayWiseWrap.dayWise.completed = completed
    }

    private fun syncCompletedGroupOf(logKey: String): WOGroup? {
        // "abc:group2:1" gives "group2", then 2. A non-numeric part gives -1, and that group is
        // counted as non-AMRAP.
        val groupIndex = logKey.split(':')[1].replace("group", "").toSafeInt(-1)
        if (groupIndex == -1) return null
        return getWorkout()?.wOGroups?.getOrNull(groupIndex)
    }

    fun save() {
        // Both the saved record and the set list must exist, or nothing is saved.
        val dayWiseWrapForSave = savedDayWiseState ?: return
        val localExerciseLog = localExerciseLogState ?: return

        if (dayWiseWrapForSave.dayWise.log == null) {
            dayWiseWrapForSave.dayWise.log =
                HashMap()
        }
        // A copy of the list and its logs is stored, so later local edits don't change what was saved.
        dayWiseWrapForSave.dayWise.log?.set(localExerciseLog.first, ArrayList(localExerciseLog.second.map { it.copy() }))

        // persist notes in exHistory
        primaryExerciseData?.apply {
            val id = exWrap.id
            val trackerKey = ExTracker.getLogTrackerKey(exMeta)
            (dayWiseWrapForSave).apply {
                // The history sync runs before the notes are set, so the notes land on the entry
                // it leaves for this key. Without such an entry they are not written.
                WorkoutDayWiseRepository.syncExHistory(this)
                dayWise.exHistory?.get("$id:$trackerKey")?.notes = localNotesState?.trim()
            }
        }

        // Live mode only recomputes completion and replaces the repository's in-memory copy.
        if (isDuringLiveWorkout) {
            syncCompleted(dayWiseWrapForSave)
            WorkoutDayWiseRepository.localCopy = dayWiseWrapForSave
        }

        if (!isDuringLiveWorkout) {
            // Manual mode persists the record and the exercise history. It saves the aggregate in
            // the background when one can be built.
            WorkoutDayWiseRepository.updateDayWise(dayWiseWrapForSave, mWorkoutPassableBundle)
            AppInfoRepository.updateExHistory(dayWiseWrapForSave)

            // Update aggregates if workout is not live
            WorkoutUtils.populateExerciseAggregate(app, dayWiseWrapForSave)?.let { exerciseAggregateModel ->
                viewModelScope.launch {
                    (Repo.get<IFDAggregateExerciseRepo>()).save(exerciseAggregateModel)
                }
            }
        }
    }

    fun onAltChangeDefault(cell: RepWeightExerciseTitleCell) {
        // Picking the same option again changes nothing.
        if (localAltPickerState == cell.selectedAlt) return
        localAltPickerState = cell.selectedAlt

        // The marker resets all sets to the primary's defaults; any other choice resets them to
        // that alternate's defaults.
        val exId =
            if (cell.selectedAlt.id == "different_exercises") primaryExerciseData?.exWrap?.id
                ?: return
            else cell.selectedAlt.id

        val selectedGroupIndex = this.selectedGroupIndex ?: return
        val workout = getWorkout() ?: return

        val setCount = workout.wOGroups?.getOrNull(selectedGroupIndex)?.run {
            if (type == WorkoutSetType.AMRAP.value) 1 else sets()
        } ?: return

        // Replaces every set, discarding edits. An id not in alternateExercises changes the picker
        // state but leaves the list and cells as they were.
        alternateExercises.find { it.exWrap.id == exId }?.also {
            val list = defaultWorkoutLogs(it, setCount)
            localExerciseLogState?.second?.apply {
                clear()
                addAll(list)
            }
            postUpdate()
        }
    }

    fun deleteSet() {
        // Requires a set selected through onSetDelete; callers can check isMarkedForDeletion
        // first.
        localExerciseLogState?.second?.also {
            it.removeAt(indexSelectedForDeletion)
            // Clears deletion mode and re-renders.
            unMarkDeletion()
        }
    }

    fun isMarkedForDeletion() = indexSelectedForDeletion > -1

    fun unMarkDeletion() {
        indexSelectedForDeletion = -1
        postUpdate()
    }

    fun onAltChangePerSet(cell: RepWeightEditCell) {
        setLogWithSelectedAlt(cell)
        postUpdate()
    }

    fun onLogValueChange(cell: RepWeightEditCell) {
        // Stores the edit without postUpdate, so the cell list is not rebuilt on each change.
        updateStateValues(cell)
    }

    fun onNotesChange(notes: String) {
        // Held in memory until save writes it to the exercise history.
        localNotesState = notes
    }

    fun onSetDelete(cell: RepWeightEditCell) {
        // Converts the cell's 1-based set number to a list index and re-renders in deletion mode.
        indexSelectedForDeletion = cell.setIndex - 1
        postUpdate()
    }
}
