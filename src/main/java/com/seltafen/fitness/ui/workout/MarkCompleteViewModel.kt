/*
 * Backs the screen where a finished workout is marked complete or a manual workout is logged. The
 * screen's values live in one immutable MarkCompleteState held in _state, and each edit replaces
 * it with a copy. generateCells turns that state into a header and an ordered list of cells, which
 * it posts to LiveData. Callers first call setUp with a bundle and then updateUiState to seed the
 * saved values; later edits go through setters (which do not rebuild) or update methods (which
 * rebuild). validateWorkoutComplete posts the first failing cell key, or writes everything into
 * the shared WorkoutDayWiseRepository.localCopy, saves it and then posts mMarkCompleteFinished.
 */
package com.seltafen.fitness.ui.workout

import android.app.Application
import android.text.InputType

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.MarkCompleteHeaderCell
import com.seltafen.fitness.modules.workout.MarkCompleteState
import com.seltafen.fitness.modules.workout.RPE
import com.seltafen.fitness.modules.workout.WorkoutUtils
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleCounterCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleEditorCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleHeaderCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleHeaderInfoCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleHeaderTitleCell
import com.seltafen.fitness.ui.cell.layoutCells.SimpleInfoCell
import com.seltafen.fitness.ui.genericCells.BaseButtonCell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.repository.components.TAGS
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.GroupAdjustment
import com.seltafen.repository.data.RPELevel
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutFitnessData
import com.seltafen.repository.data.WorkoutMode
import com.seltafen.repository.data.WorkoutPassableBundle
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkout
import com.seltafen.repository.platform.data.domain.aggregate.FDAggregateWorkoutProgress
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateWorkoutRepo
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp

import java.text.DecimalFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Built through PrefViewModelFactory below, which passes the same AppPreference that supplies the
 * user id for the aggregate stream and lookups.
 */
class MarkCompleteViewModel(
    app: Application,
    private val appPreference: AppPreference
) : BaseWorkoutViewModel(app, appPreference) {

    /**
     * Picks WorkoutMode.Live instead of WorkoutMode.Manual when getWorkoutAggregateProgress looks
     * up the bundle's aggregate entry.
     */
    var isDuringLiveWorkout = false
    /**
     * Set this before updateUiState, which reads its targetArea and body-part feedback
     * eligibility. validateWorkoutComplete also reads its subType to require a name for "o-other".
     */
    var markCompleteWorkout: Workout? = null
    /**
     * Read only by validateWorkoutComplete in manual mode, where it overwrites start_time on the
     * local day-wise copy before saving.
     */
    var selectedStartDate: Date? = null

    /**
     * Holds the last header built by generateCells; the LiveData below carries the same object
     * wrapped in an Event.
     */
    private var _headerState: MarkCompleteHeaderCell? = null
    val headerUiState = MutableLiveData<Event<MarkCompleteHeaderCell>>()

    /**
     * Mirrors the list last posted to mCellListUiState, so it can be read without observing.
     */
    var mCellList: List<Cell> = arrayListOf()
    val mCellListUiState = MutableLiveData<List<Cell>>()

    /**
     * Carries a single cell key, or several keys joined with no separator when the error concerns
     * a pair of heart-rate fields.
     */
    val validationUiState = MutableLiveData<Event<String>>()

    /**
     * A 12-hour clock with an AM/PM marker, used for the start-time row.
     */
    private val timeFormat = "hh:mm a"

    /**
     * Set in init, so it is non-null afterwards; every change replaces it with a copy rather than
     * mutating it, except body-part values edited in place by setBodyPartFeedback.
     */
    private var _state: MarkCompleteState? = null

    /**
     * Pair of (RPE enabled, current intensityV2), posted by checkIntensityRpeStatus so the view
     * can open the matching intensity picker.
     */
    val mIntensityRPESelectorLive = MutableLiveData<Event<Pair<Boolean, Int>>>()

    val mMarkCompleteFinished = MutableLiveData<Event<Boolean>>()

    val workoutAggregateLiveData = MutableLiveData<FDAggregateWorkout>()

    init {
        // Defaults are the current moment for both date and start time, and 300 seconds (five
        // minutes) of duration. RPE counts as enabled when no trainer is loaded.
        _state = MarkCompleteState(
            selectedDate = Date(),
            selectedStartTime = Date(),
            selectedDuration = 300,
            isRPEEnabled = TrainerRepository.trainer?.isRPEEnabled ?: true
        )

        // The inner launch lets return@launch end only the collector when the user id is blank.
        // The collection runs until viewModelScope is cancelled.
        viewModelScope.launch {
            launch {
                appPreference.userId?.let {
                    if (it.isBlank()) return@launch
                    val repo = Repo.get() as IFDAggregateWorkoutRepo
                    // postValue is used because values arrive on the coroutine; a null wrap posts
                    // a null state.
                    repo.connectAggregateWorkoutWrap(it).collect { wrap ->
                        workoutAggregateLiveData.postValue(wrap?.state)
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no user id or it is blank. Otherwise it returns the bundle's
     * aggregate entry for the mode chosen by isDuringLiveWorkout. mWorkoutPassableBundle must
     * already have been set through setUp.
     */
    fun getWorkoutAggregateProgress(): FDAggregateWorkoutProgress? {
        return appPreference.userId?.let {
            if (it.isBlank()) null
            else mWorkoutPassableBundle
                .getAggregateEntry(it, if (isDuringLiveWorkout) WorkoutMode.Live else WorkoutMode.Manual)
                ?.value
        }
    }

    /**
     * Seeds the state from a saved session. Every metric argument left null clears that field,
     * duration falls back to 300 seconds, and notes falls back to an empty string, so a call with
     * no arguments resets these values. It ends by rebuilding the cells.
     */
    fun updateUiState(
        startTime: Timestamp? = null,
        cals: Int? = null,
        max_hr: Int? = null,
        min_hr: Int? = null,
        avg_hr: Int? = null,
        feedback: Int? = null,
        feedbackMax: Int? = null,
        notes: String = "",
        duration: Int? = null,
        distance: Double? = null,
        title: String? = null,
        currentProgressPercentage: Double? = null,
        bpFeedback: HashMap<String, HashMap<String, Int>>? = null
    ) {

        // The title and start time are applied only when given, so leaving them null keeps the
        // earlier values.
        if (title != null)
            _state = _state?.copy(workoutName = title)

        // A given start time sets the selected date and the start time to the same instant.
        if (startTime != null) {
            startTime.toDate()?.apply {
                _state = _state?.copy(selectedDate = this, selectedStartTime = this)
            }
        }
        // A missing feedback gives intensityV2 the trainer's rpeDefault (or VALUE_1), but the
        // legacy intensity is derived from VALUE_4. The two fields can therefore start from
        // different levels.
        val defaultRPEValue = TrainerRepository.trainer?.rpeDefault ?: RPE.VALUE_1.value
        _state = _state?.copy(
            cals = cals,
            minHr = min_hr,
            avgHr = avg_hr,
            maxHr = max_hr,
            intensity = WorkoutUtils.getFeedbackValue(feedback ?: RPE.VALUE_4.value),
            intensityV2 = feedback ?: defaultRPEValue,
            intensityMax = feedbackMax,
            feedback = notes
        )

        // Duration is in seconds: 60 * 5 = 300.
        _state = _state?.copy(
            selectedDuration = duration ?: 60 * 5,
            selectedDistance = distance
        )

        _state = _state?.copy(
            currentProgressPercentage = currentProgressPercentage
        )

        // The body parts are replaced only when the workout has a targetArea; otherwise the
        // earlier list stays.
        markCompleteWorkout?.targetArea?.let { bpList ->
            _state = _state?.copy(bodyParts = bpList)
        }

        // Body Part Feedback Part
        markCompleteWorkout?.let { workout ->
            if (WorkoutUtils.isBodyPartFeedbackAvailableFor(workout)) {
                // Defaults are built only when the workout qualifies, the trainer has a
                // bpFeedbackConfig and the body-part list is non-empty. Each body part gets every
                // feedback key set to its defaultValue. For example, parts [a, b] with key k1
                // (default 2) give {a: {k1: 2}, b: {k1: 2}}.
                TrainerRepository.trainer?.bpFeedbackConfig?.let { bpConfig ->
                    if (_state?.bodyParts?.isNotEmpty() == true) {
                        val bpFeedbackList = TrainerRepository.trainer?.bpFeedbackList ?: emptyMap()
                        // A LinkedHashMap keeps the body parts in the order of the workout's
                        // target areas.
                        val bodyPartFeedbackValues = LinkedHashMap<String, HashMap<String, Int>>()
                        _state?.bodyParts?.forEach { bpName ->
                            val subValues = HashMap<String, Int>()
                            bpFeedbackList.forEach { entry ->
                                subValues[entry.key] = entry.value.defaultValue
                            }
                            bodyPartFeedbackValues[bpName] = subValues
                        }
                        _state?.apply {
                            // The section stays disabled when the trainer's feedback list is
                            // empty, even though a config exists.
                            val isBPFeedbackEnabled = bpFeedbackList.isNotEmpty()
                            val bpFeedbackString =
                                Pair(bpConfig.titleLocalized, bpConfig.descriptionLocalized)
                            _state = copy(
                                bodyPartFeedbackValues = bodyPartFeedbackValues.toMap(),
                                bodyPartFeedbackString = bpFeedbackString,
                                bodyPartFeedbackConfig = bpFeedbackList,
                                isBodyPartFeedbackEnabled = isBPFeedbackEnabled
                            )
                        }
                    }
                }
            }
        }
        // Values already stored on the local day-wise copy override the defaults, because this
        // runs after them. Each inner map is cast to HashMap so that setBodyPartFeedback can write
        // into it.
        WorkoutDayWiseRepository.localCopy?.dayWise?.bp_feedback?.let {
            _state?.apply {
                _state = copy(
                    bodyPartFeedbackValues = it.mapValues { entry ->
                        entry.value as HashMap<String, Int>
                    }
                )
            }
        }

        // Rebuilds and posts the header and cells from the updated state.
        generateCells()
    }

    /**
     * This setter and the ones below change state without calling generateCells, so a change shows
     * in the cells only at the next rebuild.
     */
    fun setNoteFeedback(value: String) {
        _state = _state?.copy(feedback = value)
    }

    fun setWorkoutName(value: String) {
        _state = _state?.copy(workoutName = value)
    }

    fun setWorkoutDistance(value: Double?) {
        _state = _state?.copy(selectedDistance = value)
    }

    fun setCaloriesState(value: Int?) {
        _state = _state?.copy(cals = value)
    }

    fun setMinHrState(value: Int?) {
        _state = _state?.copy(minHr = value)
    }

    fun setAvgHrState(value: Int?) {
        _state = _state?.copy(avgHr = value)
    }

    fun setMaxHrState(value: Int?) {
        _state = _state?.copy(maxHr = value)
    }

    /**
     * Parses the text with toSafeInt, passing 0 as the fallback. It writes into the existing inner
     * map named by the cell key "bodyPart:feedbackKey", as built in generateCells. Nothing changes
     * when that body part has no entry, and the cells are not rebuilt.
     */
    fun setBodyPartFeedback(changedText: String, cell: SimpleCounterCell) {
        val value = changedText.toSafeInt(0)
        val keys = cell.key.split(":")
        val bodyPartName: String? = keys.getOrNull(0)

        if (bodyPartName != null)
            _state?.apply {
                bodyPartFeedbackValues?.let { values ->
                    values[bodyPartName]?.apply {
                        // keys[1] is the feedback key that follows the colon.
                        this[keys[1]] = value
                    }
                }
            }
    }

    /**
     * Each of these getters returns false or null until the matching state field is set.
     */
    fun getIsDistanceTrackEnabled() = _state?.isDistanceEnabled ?: false

    fun getIsManualWorkout() = _state?.isManualWorkoutSelected ?: false

    fun getWorkoutDuration() = _state?.selectedDuration

    /**
     * Unlike the plain setters, the update methods rebuild the cells so the edited row shows its
     * new text.
     */
    fun updateSelectedDate(selectedDate: Date) {
        _state = _state?.copy(selectedDate = selectedDate)
        generateCells()
    }

    fun updateStartTime(startTime: Date) {
        _state = _state?.copy(selectedStartTime = startTime)
        generateCells()
    }

    fun updateSelectedDuration(duration: Int) {
        _state = _state?.copy(selectedDuration = duration)
        generateCells()
    }

    /**
     * Each non-null field of data replaces the state value, and each null keeps the current one.
     * For example, data with calories 250 and no heart rates changes only cals. A null data leaves
     * the state as it is but still rebuilds.
     */
    fun updateFitnessData(data: WorkoutFitnessData?) {
        val calories = data?.calories ?: _state?.cals
        val heartRateMin = data?.heartRateMin ?: _state?.minHr
        val heartRateAvg = data?.heartRateAvg ?: _state?.avgHr
        val heartRateMax = data?.heartRateMax ?: _state?.maxHr
        val distance = data?.distance ?: _state?.selectedDistance

        _state = _state?.copy(
            selectedDistance = distance,
            cals = calories,
            minHr = heartRateMin,
            avgHr = heartRateAvg,
            maxHr = heartRateMax
        )

        generateCells()
    }

    /**
     * With RPE on, position is the RPE value itself: it is stored as intensityV2 and mapped to the
     * legacy intensity. With RPE off, position indexes workoutFeedbackList, and the chosen entry's
     * ordinal becomes intensity and is converted for intensityV2. An index out of range changes
     * nothing, but the cells still rebuild.
     */
    fun updateIntensityFeedback(position: Int) {
        if (_state?.isRPEEnabled == true) {
            _state = _state?.copy(
                intensity = WorkoutUtils.getFeedbackValue(position),
                intensityV2 = position
            )
        } else {
            WorkoutUtils.workoutFeedbackList.getOrNull(position)?.also { feedback ->
                _state = _state?.copy(intensity = feedback.first.ordinal,
                    intensityV2 = WorkoutUtils.getFeedbackV2Value(feedback.first.ordinal))
            }
        }

        generateCells()
    }

    /**
     * Does not rebuild, so the caller must follow it with generateCells or an update method that
     * rebuilds.
     */
    fun updateManualWorkoutState(isManualWorkout: Boolean, isHeaderClickable: Boolean) {
        _state = _state?.copy(
            isManualWorkoutSelected = isManualWorkout,
            isHeaderClickable = isHeaderClickable
        )
    }

    fun updateDistanceTrackingState(isDistanceEnabled: Boolean) {
        _state = _state?.copy(isDistanceEnabled = isDistanceEnabled)
    }

    /**
     * A null name makes generateCells fall back to the workout's own name, then to an empty
     * string.
     */
    fun updateManualWorkoutChanged(workoutName: String?) {
        _state = _state?.copy(workoutName = workoutName)
        generateCells()
    }

    /**
     * Call this before getWorkoutAggregateProgress or validateWorkoutComplete, since both read
     * mWorkoutPassableBundle. The day-wise data is initialised only when the bundle has a base
     * workout.
     */
    fun setUp(woBundle: WorkoutPassableBundle) {
        this.mWorkoutPassableBundle = woBundle
        this.dayId = woBundle.dayId
        woBundle.baseWorkout?.let { initDayWise(it) }
    }

    /**
     * Row order is: manual-only rows, date, start time, duration, optional distance, metrics
     * header, calories, minimum/average/maximum heart rate, optional body-part section, feedback
     * header, intensity, notes, then the save button. When the stored intensity scale differs from
     * the current one, this method also rewrites the intensity fields in _state.
     */
    fun generateCells() {
        val workoutName = _state?.workoutName ?: workout?.name ?: ""
        // A manual workout with a clickable header shows the "logWorkout" text. A manual workout
        // with a fixed header shows the workout name. Every other case shows "markComplete".
        val updatedTitle = if (_state?.isManualWorkoutSelected == true) {
            if (_state?.isHeaderClickable == true) app.keyToString(
                "logWorkout",
                R.string.logWorkout
            ) else workoutName
        } else {
            app.keyToString("markComplete", R.string.markComplete)
        }

        // The third argument is true only when the progress percentage is above zero; a null
        // percentage counts as zero.
        MarkCompleteHeaderCell(
            updatedTitle,
            _state?.isHeaderClickable ?: false,
            (_state?.currentProgressPercentage ?: 0.toDouble()) > 0
        ).also {
            _headerState = it
            headerUiState.postValue(Event(it))
        }

        val list = arrayListOf<Cell>()

        // The workout-type row appears only with a clickable header, and it shows "other" for the
        // "o-other" subtype. The editable name row appears for that subtype whether or not the
        // header is clickable.
        if (_state?.isManualWorkoutSelected == true) {
            if (_state?.isHeaderClickable == true) {
                list.add(
                    SimpleInfoCell(
                        key = "session_workout_type",
                        title = app.getString(R.string.workout),
                        value = if (workout?.subType == "o-other") app.keyToString(
                            "other",
                            R.string.other
                        ) else workoutName,
                        canEdit = true
                    )
                )
            }

            if (workout?.subType == "o-other") {
                list.add(
                    UserInputCell(
                        key = "session_name",
                        title = app.getString(com.seltafen.fitness.R.string.name),
                        value = workoutName,
                        placeholder = app.getString(R.string.enter_workout_name_here),
                        dataType = InputType.TYPE_CLASS_TEXT
                    )
                )
            }

            if (_state?.isHeaderClickable == true) {
                // Adds a header cell with an empty title between the manual workout rows and the
                // date row.
                list.add(SimpleHeaderCell(title = ""))
            }
        }

        list.add(
            SimpleInfoCell(
                key = "session_date",
                title = app.getString(com.seltafen.fitness.R.string.date),
                value = DateHelper.parseDate(_state?.selectedDate, "dd MMM yyyy")
            )
        )

        list.add(
            SimpleInfoCell(
                key = "session_start_time",
                title = app.getString(R.string.startTime),
                value = DateHelper.parseDate(_state?.selectedStartTime, timeFormat)
            )
        )

        // selectedDuration is in seconds and is truncated to whole minutes. 5430 s gives 90 min,
        // shown as "1 hr 30 mins". 3600 s gives "1 hr". 7200 s gives "2 hr 0 mins". 3599 s gives
        // "59 mins".
        val duration = (_state?.selectedDuration ?: 0) / 60
        var updatedDuration = "$duration ${app.getString(com.seltafen.fitness.R.string.mins)}"
        if (duration > 60) updatedDuration =
            "${duration / 60} ${app.getString(com.seltafen.fitness.R.string.hr)} ${duration % 60} ${
                app.getString(
                    com.seltafen.fitness.R.string.mins
                )
            }"
        else if (duration == 60)
            updatedDuration = "1 ${app.getString(com.seltafen.fitness.R.string.hr)}"
        list.add(
            SimpleInfoCell(
                key = "session_duration",
                title = app.getString(com.seltafen.fitness.R.string.duration),
                value = updatedDuration,
                canEdit = true
            )
        )

        if (_state?.isDistanceEnabled == true) {
            // A null distance shows as empty so the "-" placeholder appears. Otherwise the value
            // is converted with localUnit("distance") and formatted with at most two decimals; a
            // converted 5.0 shows "5" and 3.456 shows "3.46".
            val distanceValue = if (_state?.selectedDistance == null) "" else
                DecimalFormat("0.##").format((_state?.selectedDistance)
                    ?.localUnit("distance"))

            list.add(
                UserInputCell(
                    key = "session_total_distance",
                    title = app.getString(com.seltafen.fitness.R.string.distance),
                    value = distanceValue,
                    unit = "distance".localUnit(),
                    placeholder = "-",
                    dataType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                )
            )
        }

        list.add(
            SimpleHeaderCell(
                key = "session_metrics",
                title = app.getString(R.string.metrics),
                subTitle = app.getString(R.string.sync),
                showDivider = true
            )
        )

        // A null metric becomes an empty value so the "-" placeholder shows. These rows and the
        // heart-rate rows are text inputs that accept numbers only.
        list.add(
            UserInputCell(
                key = "session_calories",
                title = app.getString(com.seltafen.fitness.R.string.calories),
                value = _state?.cals?.toString() ?: "",
                unit = app.getString(com.seltafen.fitness.R.string.calories_notation),
                placeholder = "-",
                dataType = InputType.TYPE_CLASS_NUMBER
            )
        )

        list.add(
            UserInputCell(
                key = "session_min_heart_rate",
                title = app.getString(R.string.minimum).capitalize() + " " + app.getString(com.seltafen.fitness.R.string.heartRate),
                value = _state?.minHr?.toString() ?: "",
                unit = app.getString(com.seltafen.fitness.R.string.bpm),
                placeholder = "-",
                dataType = InputType.TYPE_CLASS_NUMBER
            )
        )

        list.add(
            UserInputCell(
                key = "session_avg_heart_rate",
                title = app.getString(R.string.average).capitalize() + " " + app.getString(com.seltafen.fitness.R.string.heartRate),
                value = _state?.avgHr?.toString() ?: "",
                unit = app.getString(com.seltafen.fitness.R.string.bpm),
                placeholder = "-",
                dataType = InputType.TYPE_CLASS_NUMBER
            )
        )

        list.add(
            UserInputCell(
                key = "session_max_heart_rate",
                title = app.getString(R.string.maximum).capitalize() + " " + app.getString(com.seltafen.fitness.R.string.heartRate),
                value = _state?.maxHr?.toString() ?: "",
                unit = app.getString(com.seltafen.fitness.R.string.bpm),
                placeholder = "-",
                dataType = InputType.TYPE_CLASS_NUMBER
            )
        )

        // Body part feedback
        if (_state?.isBodyPartFeedbackEnabled == true) {
            // At most bpFeedbackMaxLimit body parts are shown (3 without a trainer value). The
            // limit is applied before body parts with no tag name are skipped. For example, with
            // limit 3, parts [a, b, c, d] and no tag for b, only a and c are listed.
            val bodyPartTags = TagsRepository.getTagWrap(TAGS.BODYPARTS.value)
            val bodyPartLimit: Int = TrainerRepository.trainer?.bpFeedbackMaxLimit ?: 3
            // The FTP flag is true when any entry in the config's info has non-empty data.
            val isAnyBodyHasFTP = TrainerRepository.trainer?.bpFeedbackConfig?.info?.values?.find {
                it.data.isNullOrEmpty() == false
            } != null

            SimpleHeaderInfoCell(
                key = "session_bp_feedback",
                title = _state?.bodyPartFeedbackString?.first ?: "",
                subtitle = _state?.bodyPartFeedbackString?.second ?: "",
                isFTPEnabled = isAnyBodyHasFTP
            ).also { list.add(it) }

            for (bodyPart in _state?.bodyParts?.take(bodyPartLimit) ?: listOf()) {
                val name = bodyPartTags?.valueOf(bodyPart) ?: continue
                list.add(SimpleHeaderTitleCell(title = name, isUpperCaseTitle = true))
                _state?.bodyPartFeedbackConfig?.forEach { fConfig ->
                    val fValue = _state?.bodyPartFeedbackValues
                        ?.get(bodyPart)
                        ?.get(fConfig.key)

                    // Each counter's key joins the body part and the feedback key with a colon,
                    // which setBodyPartFeedback splits again. The value falls back from the stored
                    // value to the config's feedback, then to its min, then to 0. The bounds
                    // default to 0 and 4.
                    list.add(
                        SimpleCounterCell(
                            key = "$bodyPart:${fConfig.key}",
                            title = fConfig.value.titleLocalized,
                            min = fConfig.value.min ?: 0,
                            max = fConfig.value.max ?: 4,
                            value = fValue ?: fConfig.value.feedback ?: fConfig.value.min ?: 0
                        )
                    )
                }
            }
        }

        list.add(
            SimpleHeaderCell(
                title = app.getString(R.string.feedbackTitle),
                showDivider = true
            )
        )

        // Sets the title of the intensity row. It starts from the generic RPE title for
        // intensityV2 (VALUE_4 when unset) and is replaced below depending on the mode and the
        // trainer's levels.
        val rpeLevels: Map<Int, RPELevel>? = TrainerRepository.trainer?.rpeLevels
        val rpeAndroid: Int = (_state?.intensityV2) ?: RPE.VALUE_4.value
        var intensityTitleToShow: String? = WorkoutUtils.getRpeTitle(app, rpeAndroid)
        val rpeDefault = TrainerRepository.trainer?.rpeDefault ?: RPE.VALUE_1.value
        var rpeSelected: Int = rpeDefault
        val rpeMaxKey = rpeLevels?.keys?.maxOrNull()

        // If a stored intensityMax differs from the current scale, the selection is rescaled to
        // that scale and written back to state with the new max, so the title and the saved
        // feedback use it. With no trainer levels the scale is 10.
        if (_state?.isRPEEnabled == true) {
            // With no trainer levels, the scale is 10. A stored intensityMax triggers rescaling
            // from that max to 10, and the state is then marked as being on 10. With no stored
            // max, nothing is rescaled.
            if (rpeLevels == null || rpeLevels.isEmpty()) {
                if (_state?.intensityMax != null) {
                    _state?.intensityV2?.let {
                        rpeSelected = it
                    }

                    val newIntensity = WorkoutUtils.getAdjustedRPEFeedback(
                        rpeSelected,
                        _state?.intensityMax ?: RPE.VALUE_10.value,
                        RPE.VALUE_10.value
                    )

                    // intensityV2 stays null if it was null; only an existing selection receives
                    // the rescaled value.
                    _state = _state?.copy(
                        intensityV2 = _state?.intensityV2?.let { newIntensity },
                        intensityMax = RPE.VALUE_10.value
                    )

                    intensityTitleToShow = WorkoutUtils.getRpeTitle(app, newIntensity)
                }
            } else {
                // With trainer levels, the scale's max is the highest level key. A stored max (10
                // when missing) that differs from it causes the selection to be rescaled to that
                // key. For example, intensityV2 7 with no stored max and level keys 1..5 is
                // rescaled from 10 to 5.
                val intensityMax = _state?.intensityMax ?: RPE.VALUE_10.value
                if (rpeMaxKey == null || intensityMax != rpeMaxKey) {
                    _state?.intensityV2?.let {
                        rpeSelected = it
                    }

                    val newIntensity = WorkoutUtils.getAdjustedRPEFeedback(
                        rpeSelected,
                        _state?.intensityMax ?: RPE.VALUE_10.value,
                        rpeMaxKey ?: RPE.VALUE_10.value
                    )

                    rpeSelected = newIntensity

                    _state = _state?.copy(
                        intensityV2 = _state?.intensityV2?.let { newIntensity },
                        intensityMax = rpeMaxKey ?: RPE.VALUE_10.value
                    )
                } else {
                    _state?.intensityV2?.let {
                        rpeSelected = it
                    }
                }

                // The trainer level at the final selection supplies the title when it exists and
                // has a localized title. When intensityV2 is null, the selection is the trainer's
                // rpeDefault.
                val selectedRpeLevel = rpeLevels[rpeSelected]

                if (selectedRpeLevel != null) {
                    intensityTitleToShow = selectedRpeLevel.titleLocalized ?: intensityTitleToShow
                }
            }
        } else {
            // Without RPE, the title comes from the workoutFeedbackList entry whose ordinal equals
            // intensity (1 when unset). No match leaves the title null.
            val value =
                WorkoutUtils.workoutFeedbackList.firstOrNull { it.first.ordinal == (_state?.intensity ?: 1) }
            intensityTitleToShow = value?.second
        }

        list.add(
            SimpleInfoCell(
                key = "session_rpe",
                title = app.getString(R.string.intensity),
                value = intensityTitleToShow,
                canEdit = true
            )
        )

        list.add(
            SimpleEditorCell(
                key = "session_feedback_text",
                title = app.getString(R.string.feedbackPlaceholder),
                text = _state?.feedback ?: "",
                maxLines = 4,
                scrollEnabled = true
            )
        )

        list.add(
            BaseButtonCell(title = app.getString(com.seltafen.fitness.R.string.save))
        )

        // postValue lets this run off the main thread; if several lists are posted before the main
        // thread handles them, only the last one is delivered.
        mCellList = list
        mCellListUiState.postValue(list)
    }

    /**
     * Lets the view choose the RPE picker or the legacy feedback list and preselect the current
     * value, which is VALUE_4 when unset.
     */
    fun checkIntensityRpeStatus() {
        mIntensityRPESelectorLive.postValue(
            Event(
                Pair(
                    _state?.isRPEEnabled == true,
                    _state?.intensityV2 ?: RPE.VALUE_4.value
                )
            )
        )
    }

    /**
     * The live summary's feedback into the day-wise log: intensity (on the scale's max, 10 without
     * one) and notes, or with [withBodyParts] intensity, notes and body-part feedback. Nothing is
     * saved when no intensity was chosen and no notes typed.
     */
    fun saveSummaryFeedback(withBodyParts: Boolean) {
        // A null intensityV2 counts as 0, so it passes the "no intensity" test.
        val feedback = _state?.intensityV2 ?: 0
        val notes = _state?.feedback.orEmpty()
        if (feedback == 0 && notes.isBlank()) return
        if (withBodyParts) updateSummaryFeedback(feedback, notes, _state?.bodyPartFeedbackValues.orEmpty())
        else updateFeedback(feedback, _state?.intensityMax ?: RPE.VALUE_10.value, notes)
    }

    /**
     * Checks run in this order: the name for "o-other", the distance when tracked, heart-rate
     * pairing, then heart-rate ranges. Only the first error key is posted and nothing is saved;
     * otherwise the values go to markWorkoutComplete.
     */
    fun validateWorkoutComplete(
        totalExercisesCount: Int,
        source: String,
        type: String?,
        setAdjustMap: Map<String, List<Int>>?,
        groupAdjustedMap: GroupAdjustment?

    ) {
        val rpeLevels: Map<Int, RPELevel>? = TrainerRepository.trainer?.rpeLevels
        val rpeMaxKey = rpeLevels?.keys?.maxOrNull()

        val errorKeys = arrayListOf<String>()
        // Cals defaults to 0. Missing heart rates become -1, which the checks below treat as "not
        // entered".
        val updatedCals: Int = _state?.cals?.toString()?.toSafeInt() ?: 0
        var updatedMinHR: Int? = _state?.minHr?.toString()?.toSafeInt(-1) ?: -1
        var updatedMaxHR: Int? = _state?.maxHr?.toString()?.toSafeInt(-1) ?: -1
        var updatedAvgHR: Int? = _state?.avgHr?.toString()?.toSafeInt(-1) ?: -1

        if (markCompleteWorkout?.subType == "o-other" && _state?.workoutName?.isBlank() == true)
            errorKeys.add("session_name")

        val distance = _state?.selectedDistance

        if (getIsDistanceTrackEnabled()) {
            if (distance == null || distance <= 0)
                errorKeys.add("session_total_distance")
        }

        // Fails when exactly one of minimum and maximum is entered; for example, a minimum of 60
        // with no maximum.
        if (updatedMinHR == -1 != (updatedMaxHR == -1))
            errorKeys.add("session_min_heart_ratesession_max_heart_rate")

        // With a minimum, the checks are: an average below it, an average above the maximum, or,
        // with no average, a minimum above the maximum. For example, min 60, max 180 and avg 50
        // posts the min/avg key.
        if (updatedMinHR!! > -1) {
            if (updatedAvgHR!! > -1) {
                if (updatedAvgHR < updatedMinHR)
                    errorKeys.add("session_min_heart_ratesession_avg_heart_rate")
                else if (updatedAvgHR > updatedMaxHR!!)
                    errorKeys.add("session_avg_heart_ratesession_max_heart_rate")
            } else if (updatedMinHR > updatedMaxHR!!) {
                errorKeys.add("session_min_heart_ratesession_max_heart_ratesession_avg_heart_rate")
            }
        }

        if (errorKeys.isNotEmpty()) {
            validationUiState.postValue(Event(errorKeys[0]))
            return
        } else {
            // Only manual workouts turn missing heart rates into 0. In other modes -1 is passed on
            // and stored as it is, because markWorkoutComplete replaces only nulls.
            if (getIsManualWorkout()) {
                if (updatedMinHR == -1) updatedMinHR = 0
                if (updatedMaxHR == -1) updatedMaxHR = 0
                if (updatedAvgHR == -1) updatedAvgHR = 0
                selectedStartDate?.let { startDate ->
                    WorkoutDayWiseRepository.localCopy?.dayWise?.start_time =
                        Timestamp(startDate)
                }
            }

            val localDayWise = WorkoutDayWiseRepository.localCopy

            // A target day is taken only for OD or manual workouts, from the local copy's start
            // time (which may have just been set above). Otherwise it is null and the workout
            // stays on its current day.
            val newDateSelected = if (mWorkoutPassableBundle.isODWorkout() || getIsManualWorkout()) {
                localDayWise?.dayWise?.start_time?.toDate()
            } else {
                null
            }

            // The day id format is yyyyMMdd with Latin digits whatever the device locale, e.g. "20240105".
            val dt = newDateSelected?.run { DateHelper.format("yyyyMMdd", this, Locale.US) }
            val updatedDuration = _state?.selectedDuration ?: 0

            // An unset intensity is saved as VALUE_4.
            val feedbackSelected = _state?.intensityV2 ?: RPE.VALUE_4.value

            // feedbackMax is the trainer's highest level key, or null with no levels; the
            // intensityMax held in state is not passed here.
            markWorkoutComplete(
                workoutDuration = updatedDuration,
                distance = _state?.selectedDistance,
                feedBackSelected = feedbackSelected,
                feedbackMax = rpeMaxKey,
                totalExercisesCount = totalExercisesCount,
                cals = updatedCals,
                min_hr = updatedMinHR,
                max_hr = updatedMaxHR,
                avg_hr = updatedAvgHR,
                type = type ?: HomeDataUtils.WorkoutTypes.WORKOUT.value,
                source = source,
                name = _state?.workoutName ?: "",
                feedBackReview = _state?.feedback ?: "",
                shiftDayId = dt,
                trackDistance = getIsDistanceTrackEnabled(),
                bpFeedback = _state?.bodyPartFeedbackValues,
                setAdjustMap = setAdjustMap,
                groupAdjustedMap = groupAdjustedMap
            )
        }
    }

    /**
     * Writes every completion field onto the repository's local day-wise copy, moving it to
     * another day first when shiftDayId is given. It then saves, updates the exercise history and
     * aggregates, and posts the finished event.
     */
    private fun markWorkoutComplete(
        workoutDuration: Int,
        distance: Double?,
        feedBackSelected: Int,
        feedbackMax: Int?,
        totalExercisesCount: Int,
        cals: Int?,
        min_hr: Int?,
        max_hr: Int?,
        avg_hr: Int?,
        type: String?,
        source: String,
        feedBackReview: String,
        name: String,
        shiftDayId: String? = null,
        trackDistance: Boolean? = null,
        bpFeedback: Map<String, Map<String, Int>>? = null,
        setAdjustMap: Map<String, List<Int>>? = null,
        groupAdjustedMap: GroupAdjustment? = null
    ) {
        // With no shift, this returns the current day id, which is the part of the local copy's id
        // before the first colon. With a shift to a different day, it deletes the workout from the
        // old day when the bundle has a woId, records the new day as originalDayId and returns it.
        // For example, id "D1:w:workout:p" shifted to "D2" deletes from D1 and returns D2.
        fun getNewDayIdIfNeeded(): String {
            val dayId = WorkoutDayWiseRepository.localCopy?.id?.substringBefore(":")
            return if (shiftDayId.isNullOrEmpty()) dayId!!
            else {
                if (dayId != shiftDayId) {
                    mWorkoutPassableBundle.woId?.let { woId ->
                        WorkoutDayWiseRepository.deleteWorkout(
                            dayId!!,
                            woId,
                            mWorkoutPassableBundle
                        )
                    }
                }
                mWorkoutPassableBundle.originalDayId = shiftDayId
                shiftDayId
            }
        }

        var localCopy = WorkoutDayWiseRepository.localCopy
        // Without a local copy, a toast is shown and nothing is saved or marked finished.
        if (localCopy == null) {
            showToast.postValue("Improper state while manual completion")
            return
        }
        // Resolved from the current copy before it may be replaced by the shifted one
        val newDayId = getNewDayIdIfNeeded()

        // A shift builds a new local copy under "shiftDayId:workoutId:workout:planId" from a copy
        // of the current dayWise. It becomes the repository's copy, so every write below goes to
        // it.
        if (!shiftDayId.isNullOrEmpty()) {
            val planId = PlanRepository.activePlan?.id ?: "free"
            val localId = "$shiftDayId:${workout?.id}:workout:$planId"
            localCopy = WorkoutDayWiseWrap.makeCopy(localId, localCopy.dayWise.copy())
            WorkoutDayWiseRepository.localCopy = localCopy
        }

        localCopy.dayWise.duration = workoutDuration
        localCopy.dayWise.distance = distance
        localCopy.dayWise.feedback = WorkoutUtils.getFeedbackValue(feedBackSelected)
        localCopy.dayWise.feedbackV2 = feedBackSelected
        localCopy.dayWise.feedbackMax = feedbackMax
        localCopy.dayWise.exCount = totalExercisesCount
        // completed is set to the exercise count, so every exercise is recorded as done.
        localCopy.dayWise.completed = totalExercisesCount
        localCopy.dayWise.cals = cals ?: 0
        localCopy.dayWise.min_hr = min_hr ?: 0
        localCopy.dayWise.max_hr = max_hr ?: 0
        localCopy.dayWise.avg_hr = avg_hr ?: 0
        localCopy.dayWise.is_complete = true
        localCopy.dayWise.date = Timestamp(Date())
        localCopy.dayWise.notes = feedBackReview
        localCopy.dayWise.bp_feedback = bpFeedback
        localCopy.dayWise.set_adjust_map = setAdjustMap
        localCopy.dayWise.group_adjustment = groupAdjustedMap?.toFirebaseMap()
        // end_time is in seconds: start plus duration, for example a start of 1000 s and 1800 s of
        // duration give 2800 s. With no start time, the end is now.
        val endTime =
            if (localCopy.dayWise.start_time != null) localCopy.dayWise.start_time!!.seconds + workoutDuration else System.currentTimeMillis() / 1000
        localCopy.dayWise.end_time = Timestamp(Date(endTime * 1000))
        localCopy.dayWise.type = type
        // The workout id joins the resolved day id and the workout's id with a colon.
        localCopy.dayWise.workoutId = "$newDayId:${workout?.id}"
        localCopy.dayWise.plan_id = PlanRepository.activePlan?.id ?: "free"
        localCopy.dayWise.source = source

        // A manual entry without a start time gets one equal to end_time. Its meta, when present,
        // receives distance, duration, calories and the tracking flag, and the name too for
        // "o-other".
        if (type == HomeDataUtils.WorkoutTypes.MANUAL.value) {
            if (localCopy.dayWise.start_time == null) {
                localCopy.dayWise.start_time =
                    Timestamp(Date(endTime * 1000))
            }

            localCopy.dayWise.meta?.apply {
                this.distance = distance
                this.duration = workoutDuration
                this.cals = cals
                this.track_dist = trackDistance
                if (subType == "o-other") {
                    this.name = name
                }
            }
        }

        // The state is saved first; then the exercise history and the exercise aggregate are
        // computed from the repository's current local copy, which after a shift is the new one.
        saveState()
        val exerciseAggregate = WorkoutDayWiseRepository.localCopy?.let {
            AppInfoRepository.updateExHistory(it)
            WorkoutUtils.populateExerciseAggregate(app, it)
        }

        exerciseAggregate?.let { records ->
            viewModelScope.launch {
                // The aggregate is saved in a coroutine, so the finished event below is posted
                // before that save completes.
                val repo = Repo.get() as IFDAggregateExerciseRepo
                repo.save(records)
            }
        }

        // setValue must run on the main thread, so validateWorkoutComplete must be called from it.
        mMarkCompleteFinished.setValue(Event(true))
    }

    /**
     * Builds MarkCompleteViewModel for any requested class through an unchecked cast, passing the
     * application and preference it was given.
     */
    class PrefViewModelFactory(
        private val mApplication: Application,
        private val appPreference: AppPreference
    ) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MarkCompleteViewModel(mApplication, appPreference) as T
    }

}
