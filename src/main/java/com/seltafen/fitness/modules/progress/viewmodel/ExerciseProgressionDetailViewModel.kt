/*
 * Builds the progress view for one exercise: log cells per type, graph points, and a header with
 * the latest value and its change over time. setValues stores the exercise cell and the selected
 * type, then observes the active plan. Each successful plan update re-attaches the exercise
 * aggregate source, and each aggregate update clears the log cache and rebuilds data for the
 * selected type through getExerciseData. That method filters the exercise's records per type,
 * writes the first and last record into the cell's valuesMap, fills the caches, then posts the
 * tabs and a header derived from that valuesMap. changeLogType only reposts cached data and
 * recomputes the header; the log list and graph LiveData receive values only through postTypeData.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.cell.RMInfoCell
import com.seltafen.fitness.modules.progress.cell.StatsExerciseCell
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.model.GraphMultiEntryModel
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.extension.ifZero
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.ExerciseAggregateWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseType
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys
import com.seltafen.repository.platform.data.domain.aggregate.RMMode

/**
 * Holds the selected log type and per-type caches; outputs are published with postValue, so
 * observers receive them on the main thread.
 */
class ExerciseProgressionDetailViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Set by setValues; its exercise.valuesMap is written here with the first and last record per
     * type and read back for the header.
     */
    var mExerciseCell: ProgressionExerciseCell? = null
    /**
     * Latest successful aggregate; getExerciseData dereferences it with !!, and its only caller
     * assigns it just before.
     */
    private var mExerciseAggregate: ExerciseAggregateWrap? = null
    val mPlanLive = MediatorLiveData<PlanWrap>()
    /**
     * Selected type; getExerciseData builds data only for the record group whose key equals this
     * string, and an empty value takes the no-data branch.
     */
    var mLogType: String = ExerciseType.REPS_W_WEIGHT.value

    /**
     * Log cells per type key, cleared on each aggregate update and refilled only for the selected
     * type or the fallback cases; its keys become the tabs.
     */
    private val mExerciseTypeLogList = HashMap<String, List<Cell>>()
    val mExerciseLogListLive = MediatorLiveData<Event<List<Cell>>>()

    /**
     * Graph points per type key, paired with an Int that is 0 in every assignment here; unlike the
     * log cache, it is not cleared on aggregate updates.
     */
    private val mExerciseTypeGraphModel = HashMap<String, Pair<List<GraphMultiEntryModel>, Int>>()
    val mExerciseGraphModelLive = MutableLiveData<Event<Pair<List<GraphMultiEntryModel>, Int>>>()

    val mTabList = MutableLiveData<Event<List<String>>>()

    val mGraphHeader = MutableLiveData<Event<Pair<GraphHeaderModel, Boolean?>>>()

    /**
     * Must run first: it sets the exercise whose id is looked up in the aggregate, then hooks up
     * the plan source that triggers loading.
     */
    fun setValues(exercise: ProgressionExerciseCell, type: String) {
        mExerciseCell = exercise
        mLogType = type
        observePlanLiveData()
    }

    /**
     * Switches without reloading; a type with nothing cached posts an empty list and an empty
     * graph.
     */
    fun changeLogType(type: String) {
        mLogType = type
        postTypeData()
        loadGraphHeaderData(mLogType)
    }

    fun getLogType(): String {
        return mLogType
    }

    /**
     * Removing before adding lets a repeated setValues work, since MediatorLiveData rejects the
     * same source added with a different observer. If activePlan returns null, nothing is observed
     * and no data loads.
     */
    private fun observePlanLiveData() {
        val plan = PlanRepository.activePlan()
        plan?.let {
            mPlanLive.removeSource(plan).apply {
                mPlanLive.addSource(plan) {
                    if (it.isSuccessful()) {
                        loadExerciseAggregate()
                    }
                }
            }
        }
    }

    private fun loadExerciseAggregate() {
        val exerciseAggregate = AggregateRepository.observeExercise()
        // Same remove-then-add as for the plan, so each plan update re-attaches the aggregate
        // source instead of stacking observers.
        mExerciseLogListLive.removeSource(exerciseAggregate)
        mExerciseLogListLive.addSource(exerciseAggregate) {
            // Cleared on every emission, including unsuccessful ones, before any rebuild.
            mExerciseTypeLogList.clear()
            if (it.isSuccessful() && it.data() is ExerciseAggregateWrap) {
                mExerciseAggregate = it.data() as ExerciseAggregateWrap
                getExerciseData()
            }
        }
    }

    private fun getExerciseData() {
        val aggregate = mExerciseAggregate!!
        val recordMap = aggregate.getMap()

        // Nothing happens if the cell, its exercise or its id is missing, or if the aggregate has
        // no record for that id; no tabs or header are posted then.
        mExerciseCell?.exercise?.id?.let {
            recordMap[it]?.let { exObj ->
                val name = exObj.name

                // Keeps dates whose stored value, or the reps fallback through ifZero, is nonzero.
                val reps = exObj.reps?.filter { entry ->
                    entry.value.getValue1().ifZero { entry.value.getReps()?.toDouble() ?: 0.0 } != 0.0
                }
                // A date stays when either its second value (falling back to reps) or its first
                // value (falling back to max weight) is nonzero, so a reps-only entry and a
                // weight-only entry both count.
                val repsAndWeight = exObj.repsAndWeight?.filter { entry ->
                    entry.value.getValue2().ifZero { entry.value.getReps()?.toDouble() ?: 0.0 } != 0.0 ||
                            entry.value.getValue1().ifZero { entry.value.getMaxWeight() ?: 0.0 } != 0.0
                }

                val duration = exObj.duration?.filter { entry ->
                    entry.value.getValue1().ifZero { entry.value.getDuration() ?: 0.0 } != 0.0
                }

                // Distance, meters and calories have no fallback: a null or zero first value drops
                // the date.
                val distance = exObj.distance?.filter {
                    (it.value.getValue1() ?: 0.0) != 0.0
                }

                val meters = exObj.meters?.filter {
                    (it.value.getValue1() ?: 0.0) != 0.0
                }

                val cals = exObj.cals?.filter {
                    (it.value.getValue1() ?: 0.0) != 0.0
                }

                // Only non-empty groups are added, in the fixed order reps, weight, duration,
                // distance, meters, calories; each map goes from a date key to its record.
                val availableTypes = ArrayList<Pair<String, Map<String, ExerciseMax>>>()

                if (reps.isNullOrEmpty().not()) {
                    availableTypes.add(ExerciseTypeKeys.REPS.value to reps!!)
                }

                if (repsAndWeight.isNullOrEmpty().not()) {
                    availableTypes.add(
                        ExerciseTypeKeys.WEIGHT.value to repsAndWeight!!
                    )
                }

                if (duration.isNullOrEmpty().not()) {
                    availableTypes.add(ExerciseTypeKeys.DURATION.value to duration!!)
                }

                if (distance.isNullOrEmpty().not()) {
                    availableTypes.add(ExerciseTypeKeys.DISTANCE.value to distance!!)
                }

                if (meters.isNullOrEmpty().not()) {
                    availableTypes.add(ExerciseTypeKeys.METERS.value to meters!!)
                }

                if (cals.isNullOrEmpty().not()) {
                    availableTypes.add(ExerciseTypeKeys.CALS.value to cals!!)
                }

                // Only the group matching the selected type is built; the others are discarded for
                // this update.
                val activeExerciseType = availableTypes.firstOrNull { it.first == mLogType }
                if (activeExerciseType != null && mLogType.isNotEmpty()) {
                    val currentResultMap = activeExerciseType.second
                    val currentResultMapType = activeExerciseType.first
                    // Keys are fixed-width year-month-day digit strings, as the yyyyMMdd parsing
                    // shows, so a plain string sort is chronological. The list is never empty
                    // because empty groups were skipped, so first() cannot throw.
                    val currentResultMapKeys =
                        currentResultMap.keys.toList().sortedBy { it }

                    // With a single date there is no end entry, and getChangeInValueSpan then
                    // returns blank change text.
                    val hasEndEntry = currentResultMapKeys.size > 1

                    val startEntry = currentResultMapKeys.first().run { Pair(this, currentResultMap[this]) }
                    val endEntry = if (hasEndEntry) currentResultMapKeys.last().run { Pair(this, currentResultMap[this]) } else null

                    // Stores the earliest and latest dates with their records under this type, for
                    // getGraphHeaderData to read.
                    mExerciseCell?.exercise?.valuesMap?.run {
                        put(
                            currentResultMapType,
                            ProgressionExerciseValueModel(startEntry, endEntry)
                        )
                    }

                    val logList = ArrayList<Cell>()
                    val graphModelList = ArrayList<GraphMultiEntryModel>()

                    currentResultMapKeys.forEach { date ->
                        val primaryType = if (currentResultMapType == ExerciseTypeKeys.WEIGHT.value) ExerciseTypeKeys.REPS.value else currentResultMapType
                        // Weight groups use the reps tracker for the primary value, so their
                        // primary is the rep count and any weight arrives through the secondary
                        // type.
                        val primaryTracker = ExTracker.getTrackerType(app, primaryType, null)
                        // Stored first value, falling back via ifZero to the raw field this
                        // tracker reads, e.g. getMaxWeight for RepsXWeight.
                        val primaryValue = currentResultMap[date]?.getValue1().ifZero {
                            primaryTracker.primaryValueFunction(currentResultMap, date)
                        }

                        //record has a secondary value or not
                        val secondaryType =
                            currentResultMap[date]?.getSType() ?: if ((currentResultMap[date]?.getMaxWeight()
                                    ?: 0.0) > 0.0
                            ) ExerciseTypeKeys.WEIGHT.value
                            else null
                        // The record's own secondary type wins; without one, a max weight above
                        // zero makes weight the secondary, otherwise these defaults stay.
                        var secondaryValue = 0.0
                        var secondaryUnit = ""
                        var secondaryValueString = ""
                        if (secondaryType != null) {
                            val secondaryTracker = ExTracker.getTrackerType(app, secondaryType, null)
                            // A None tracker leaves the secondary at zero, which also drops it
                            // from the graph point below.
                            if (secondaryTracker !is ExTracker.None) {
                                secondaryUnit = secondaryTracker.unit
                                secondaryValue =
                                    currentResultMap[date]?.getValue2()
                                        .ifZero {
                                            secondaryTracker.secondaryValueFunction(
                                                currentResultMap,
                                                date
                                            )
                                        }

                                // Unlike the primary value, the secondary is converted before it
                                // is both formatted and graphed.
                                secondaryValue =
                                    secondaryTracker.getConverter()?.invoke(secondaryValue)
                                        ?: secondaryValue

                                // A zero secondary keeps an empty string; pace is shown as minutes
                                // and seconds instead of the formatter output.
                                if (secondaryValue != 0.0) {
                                    secondaryValueString = secondaryTracker.getFormatter().invoke(secondaryValue)
                                    if (secondaryTracker is ExTracker.Pace) {
                                        secondaryValueString = ProgressUtils.getProgressMinSecString(
                                            app,
                                            secondaryValue.toInt()
                                        )
                                    }
                                }
                            }
                        }

                        // Only the string uses the converted primary value. primaryValue itself
                        // stays unconverted for the graph.
                        var primaryValueString = primaryTracker.getFormatter().invoke(primaryTracker.getConverter()?.invoke(primaryValue) ?: primaryValue)
                        // Duration is rendered as minutes and seconds from the unconverted value;
                        // the flag passed is true when the row has no secondary value.
                        if (primaryTracker is ExTracker.Duration) {
                            primaryValueString = ProgressUtils.getProgressMinSecString(app, primaryValue.toInt(), secondaryValue == 0.0)
                        }

                        val primaryUnit = primaryTracker.unit
                        // A zero primary shows as a dash, overriding any formatting above.
                        if (primaryValue == 0.0) {
                            primaryValueString = "-"
                        }

                        val isWeightType = currentResultMapType == ExerciseTypeKeys.WEIGHT.value
                        val firstValue: String
                        val firstUnit: String
                        val secondValue: String
                        val secondUnit: String
                        // weight logs show the primary (reps) value first, other types the secondary one
                        if (isWeightType) {
                            firstValue = primaryValueString
                            firstUnit = primaryUnit
                            secondValue = secondaryValueString
                            secondUnit = secondaryUnit
                        } else {
                            firstValue = secondaryValueString
                            firstUnit = secondaryUnit
                            secondValue = primaryValueString
                            secondUnit = primaryUnit
                        }

                        // For weight rows with a secondary type, the cell gets that secondary type
                        // first and the weight key second; other rows get the group type first and
                        // the secondary type, possibly null, second.
                        logList.add(
                            StatsExerciseCell(
                                it,
                                date,
                                DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", date) ?: "",
                                if (isWeightType && secondaryType != null) secondaryType else currentResultMapType,
                                if (isWeightType) currentResultMapType else secondaryType,
                                firstValue,
                                firstUnit,
                                secondValue,
                                secondUnit
                            )
                        )
                        // A zero secondary becomes null, so the point has only the primary series.
                        graphModelList.add(
                            GraphMultiEntryModel(
                                date,
                                primaryValue,
                                if (secondaryValue == 0.0) null else secondaryValue
                            )
                        )
                    }

                    // When the selected type equals ExerciseType.WEIGHT's value, a one-rep-max
                    // cell follows the dated rows; the mode is AutoCalculate when fromValue yields
                    // null, and the value is 0.0 when none is stored.
                    if (mLogType == ExerciseType.WEIGHT.value) {
                        val rmMode = RMMode.Companion.fromValue(exObj.rm?.mode ?: "")
                            ?: RMMode.AutoCalculate
                        val value = exObj.rm?.value ?: 0.0
                        logList.add(
                            RMInfoCell(rmMode.value, value)
                        )
                    }

                    // Only the selected type is cached on this path, so the tab list posted next
                    // holds a single key.
                    mExerciseTypeLogList[currentResultMapType] = logList
                    mExerciseTypeGraphModel[currentResultMapType] =
                        graphModelList to 0

                    postTabs()
                    // The header is read from the valuesMap entry just written.
                    loadGraphHeaderData(mLogType)
                } else {
                    //If a 1RM value is recorded and more than zero, create its cell

                    val singleRM = exObj.rm?.value ?: 0.0
                    // No matching dated records: a positive one-rep max is shown alone under the
                    // weight tab; otherwise reps becomes an empty tab.
                    if (singleRM > 0) {
                        val rmMode =
                            RMMode.Companion.fromValue(exObj.rm?.mode ?: "") ?: RMMode.AutoCalculate
                        mExerciseTypeLogList[ExerciseTypeKeys.WEIGHT.value] =
                            mutableListOf(
                                RMInfoCell(rmMode.value, singleRM)
                            )
                    } else {
                        //fall back to the reps type with empty data
                        markExerciseTypeEmpty(ExerciseTypeKeys.REPS)
                    }
                    postTabs()
                    // The empty type makes loadGraphHeaderData post an all-blank header.
                    loadGraphHeaderData("")
                }
            }
        }
    }

    /**
     * Writes today as both start and end with no record, so getGraphHeaderData gives the
     * dash-plus-unit placeholder for this type; it also caches an empty log and graph and posts a
     * dash header.
     */
    private fun markExerciseTypeEmpty(type: ExerciseTypeKeys) {
        mExerciseCell?.exercise?.valuesMap?.run {
            put(
                type.value,
                ProgressionExerciseValueModel(
                    DateHelper.getCurrentDate("yyyyMMdd") to null,
                    DateHelper.getCurrentDate("yyyyMMdd") to null
                )
            )
        }
        mExerciseTypeLogList[type.value] = ArrayList()
        mExerciseTypeGraphModel[type.value] = emptyList<GraphMultiEntryModel>() to 0
        mGraphHeader.postValue(Event((GraphHeaderModel("-", "", "", "") to null)))
    }

    /**
     * Falls back to an empty list, and to an empty graph paired with 0, when the selected type has
     * nothing cached.
     */
    private fun postTypeData() {
        mExerciseLogListLive.postValue(Event(mExerciseTypeLogList[mLogType] ?: ArrayList()))
        mExerciseGraphModelLive.postValue(Event(mExerciseTypeGraphModel[mLogType] ?: (emptyList<GraphMultiEntryModel>() to 0)))
    }

    private fun loadGraphHeaderData(logType: String) {
        // An empty type posts an all-blank header; otherwise nothing is posted when
        // getGraphHeaderData returns null, which happens when the cell or its valuesMap is
        // missing.
        when (logType.isNotEmpty()) {
            true -> {
                val headerData = getGraphHeaderData(logType)
                headerData?.let { mGraphHeader.postValue(Event(it)) }
            }
            else -> {
                mGraphHeader.postValue(Event((GraphHeaderModel("", "", "", "") to null)))
            }
        }
    }

    private fun getGraphHeaderData(logType: String): Pair<GraphHeaderModel, Boolean?>? {
        val valuesMap =  mExerciseCell?.exercise?.valuesMap ?: return null
        val unit = ExTracker.getTrackerType(app, logType, null).unit
        // Placeholder for a type with no entry or with no record at either end, such as one set up
        // by markExerciseTypeEmpty.
        val result = GraphHeaderModel(" -  $unit", "", "", "") to null
        return when(valuesMap[logType] == null || ((valuesMap[logType]?.startValue?.second == null) && ((valuesMap[logType]?.endValue?.second == null)))) {
            true -> result
            false -> {
                // The value span shows the latest record, and the change span compares the first
                // and last; the Boolean is true for a rise, false for a drop, and null when
                // unchanged or not computable.
                val (valueText, valueDate) = getValueSpan(logType to valuesMap[logType]!!)
                val (changeText, changeDuration, isIncrease) = getChangeInValueSpan(logType to valuesMap[logType]!!)
                GraphHeaderModel(valueText, valueDate, changeText, changeDuration) to isIncrease
            }
        }
    }

    /**
     * Returns blanks and null when either end is missing, which covers the single-date case.
     */
    private fun getChangeInValueSpan(pair: Pair<String, ProgressionExerciseValueModel>): Triple<String, String, Boolean?> {
        val startValue =
            pair.second.startValue ?: return Triple("", "", null)
        val endValue = pair.second.endValue ?: return Triple("", "", null)

        val startMax = startValue.second as ExerciseMax
        val endMax = endValue.second as ExerciseMax

        // The tracker turns both records into comparable numbers plus the display text for the
        // range.
        val (startValueInDouble, endValueInDouble, rangeText) = ExTracker.getTrackerType(app, pair.first, null)
            .getTrackerChangeInValueSpanForExProgression(
                startMax,
                endMax
            )

        // Day count between the end and start dates, turned into display text.
        val timeSpan = ProgressUtils.getProgressionDayDurationValue(
            DateHelper.getDaysDifference(
                pair.second.endValue?.first,
                pair.second.startValue?.first,
                "yyyyMMdd"
            )
        )

        // With start 50.0 and end 60.0 the flag is true; with 60.0 and 50.0 it is false; equal
        // values give null, so no direction is shown.
        return Triple(
            rangeText.toString(),
            timeSpan,
            if (endValueInDouble != startValueInDouble)
                (endValueInDouble > startValueInDouble)
            else null
        )
    }

    /**
     * Uses the last record when there is one, else the first; the date is reformatted to day,
     * short month and year, and is blank if formatting returns null.
     */
    private fun getValueSpan(pair: Pair<String, ProgressionExerciseValueModel>): Pair<String, String> {
        val value =
            if (pair.second.endValue != null) pair.second.endValue?.second as ExerciseMax
            else pair.second.startValue?.second as ExerciseMax

        val date =
            if (pair.second.endValue != null) pair.second.endValue?.first as String
            else pair.second.startValue?.first

        val dateText = DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", date) ?: ""

        val (valueText, unitText, _) = ExTracker.getTrackerType(app, pair.first, null).getTrackerValueSpanForExProgression(value)

        // Value and unit joined by one space; the tracker's third result is ignored.
        return TextUtils.concat(valueText, " ", unitText).toString() to dateText
    }

    /**
     * Raw record field each tracker uses when the stored first value is zero; a missing record or
     * field gives 0.0, and None and RM give 0.0.
     */
    private fun ExTracker.primaryValueFunction(currentResultMap: Map<String, ExerciseMax>, date: String): Double =
        when (this) {
            ExTracker.Reps -> {
                currentResultMap[date]?.getReps()?.toDouble() ?: 0.0
            }
            ExTracker.RepsXWeight -> {
                currentResultMap[date]?.getMaxWeight() ?: 0.0
            }
            ExTracker.Distance -> {
                currentResultMap[date]?.getDistance() ?: 0.0
            }
            ExTracker.Duration -> {
                currentResultMap[date]?.getDuration() ?: 0.0
            }
            ExTracker.Meters -> {
                currentResultMap[date]?.getMeters() ?: 0.0
            }
            ExTracker.Pace -> TODO()
            ExTracker.Cals -> {
                currentResultMap[date]?.getCals() ?: 0.0
            }
            ExTracker.None, ExTracker.RM -> 0.0
        }

    /**
     * The raw record field used when the stored secondary value is zero. Only reps-with-weight and
     * pace have one; a pace is otherwise duration over meters, and 0.0 with no meters.
     */
    private fun ExTracker.secondaryValueFunction(currentResultMap: Map<String, ExerciseMax>, date: String): Double =
        when (this) {
            ExTracker.Reps -> {
                0.0
            }
            ExTracker.RepsXWeight -> {
               currentResultMap[date]?.getReps()?.toDouble() ?: 0.0
            }
            ExTracker.Distance -> {
                0.0
            }
            ExTracker.Duration -> {
                0.0
            }
            ExTracker.Meters -> {
                0.0
            }
            // With no stored pace, a duration of 600 and 1500 meters give 600 / 1500 = 0.4.
            ExTracker.Pace -> currentResultMap[date]?.getPace()?.takeIf { it != 0.0 }
                ?: currentResultMap[date]?.getMeters()?.takeIf { it != 0.0 }
                    ?.let { (currentResultMap[date]?.getDuration() ?: 0.0) / it } ?: 0.0
            ExTracker.Cals -> {
                0.0
            }
            ExTracker.None, ExTracker.RM -> 0.0
        }

    /**
     * Tab order follows the HashMap's key iteration, which is neither insertion nor sorted order.
     */
    private fun postTabs() {
        val tabs = ArrayList<String>().apply {
            mExerciseTypeLogList.keys.forEach {
                add(it)
            }
        }
        mTabList.postValue(Event(tabs))
    }
}
