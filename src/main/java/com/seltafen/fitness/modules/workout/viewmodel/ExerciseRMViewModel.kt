/*
 * Runs a one-rep-max form for a single exercise. On construction it loads the user's stored max
 * for the exercise path from the aggregate repository, keeps that as the saved record and edits a
 * deep copy whose weights are converted to local units. publish builds the whole cell list and
 * header, and postRM re-emits only the 1RM cell after reps or weight change. onCellUpdate writes
 * UI edits into the local copy and re-estimates through the preferred formula when one is set.
 * saveState validates the copy, converts a further copy back to server units, hands it to
 * saveExerciseMaxes and then signals close.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.modules.workout.ExTracker
import com.seltafen.fitness.modules.workout.OneRMManualModes
import com.seltafen.fitness.modules.workout.RMEstimateDescCell
import com.seltafen.fitness.modules.workout.RepWeightEditCell
import com.seltafen.fitness.modules.workout.name
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.FDInputType
import com.seltafen.fitness.ui.cell.FormEditCell
import com.seltafen.fitness.ui.cell.FormSpinnerCell
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.fitness.ui.genericCells.BaseButtonCell
import com.seltafen.fitness.ui.genericCells.SeparatorCell
import com.seltafen.fitness.ui.workout.saveExerciseMaxes
import com.seltafen.fitness.ui.R
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.ExerciseTypeKeys
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseMaxType
import com.seltafen.repository.platform.data.domain.aggregate.FDExerciseRM
import com.seltafen.repository.platform.data.domain.aggregate.IFDAggregateExerciseRepo
import com.seltafen.repository.platform.data.domain.aggregate.RMMode
import com.seltafen.repository.platform.data.domain.util.OneRMFormula
import com.seltafen.repository.prefs.AppPreference

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ExerciseRMViewModel(
    val app: Application,
    val prefs: AppPreference,
    val exPath: String
) : BaseViewModel(app) {

    /**
     * savedState is the record as loaded, and localState is its deep copy; every later edit
     * touches only localState.
     */
    private val savedState: FDExerciseMaxType
    private val localState: FDExerciseMaxType

    /**
     * All three flows hold null until publish or postRM first emits.
     */
    private val _flowHeader = MutableStateFlow<String?>(null)
    val flowHeader: StateFlow<String?> = _flowHeader.asStateFlow()

    private val _flowRMLogCells = MutableStateFlow<List<Cell>?>(null)
    val flowRMLogCells: StateFlow<List<Cell>?> = _flowRMLogCells.asStateFlow()

    private val _flowRMCell = MutableStateFlow<FormEditCell?>(null)
    val flowRMCell: StateFlow<FormEditCell?> = _flowRMCell.asStateFlow()

    init {
        // Both checks throw from the constructor, so the view model cannot exist without a
        // non-blank exercise path and user id; a null userId becomes "" and fails the second
        // check.
        if (exPath.isBlank()) throw Exception("ExId cannot be blank")
        val userId = prefs.userId ?: ""
        if (userId.isBlank()) throw Exception("User Id cannot be blank")

        val repo = Repo.get() as IFDAggregateExerciseRepo
        val aggWrap = repo.getAggregateExerciseWrap(userId)
        // A missing aggregate, map or entry falls back to an empty FDExerciseMaxType, so an
        // exercise with no stored max still gets a form.
        val remoteState = aggWrap?.state?.map?.get(exPath) ?: FDExerciseMaxType()

        savedState = remoteState
        localState = savedState.deepCopy()


        // With no stored 1RM, the name is taken from the cached exercise detail when that
        // localized name is non-blank. A new record is then made, dated today, with the preferred
        // formula, Manual mode and zero values.
        if(localState.exRM == null){
            val exerciseWrap = ExerciseRepository.getCachedData(exPath)
            localState.name = exerciseWrap?.exDetail?.nameLocalized?.takeIf { !it.isNullOrBlank() } ?: localState.name
            localState.exRM = FDExerciseRM(
                todayId(),
                OneRMFormula.preferredFormula().key,
                RMMode.Manual.value,
                0.0,
                0,
                0.0
            )
        }

        // Every open stamps today's id, and an AutoCalculate record is switched to Manual, because
        // publish builds the form only for Manual.
        localState.exRM?._uat = todayId()
        if (localState.exRM?.mode == RMMode.AutoCalculate.value) localState.exRM?.mode = RMMode.Manual.value
        // Weight and value are converted to local units once here, with null becoming 0.0. They
        // stay local until saveState converts a copy.
        localState.exRM?.weight =
            localState.exRM?.weight?.localUnit("weight") ?: 0.0

        localState.exRM?.value =
            localState.exRM?.value?.localUnit("weight") ?: 0.0

        publish()
    }

    /**
     * viewmodel public api
     */
    fun onCellUpdate(cell: Cell) {
        // Edit cells are routed by id, and unknown ids are ignored. RepWeightEditCell changes do
        // nothing.
        when (cell) {
            is FormEditCell -> {
                when (cell.id) {
                    "reps" -> {
                        onRepsUpdate(cell.value.toSafeInt())
                    }
                    "weight" -> {
                        onWeightUpdate(cell.value.localeDouble())
                    }
                    "rm" -> {
                        // A typed 1RM is only stored; nothing is re-estimated or republished.
                        onRMUpdate(cell.value.localeDouble())
                    }
                }

            }
            is FormSpinnerCell -> {
                // Choosing Defined clears the formula, and any other choice sets the preferred
                // formula's key. A spinner with another id skips this step but still republishes.
                if (cell.id == "mode") {
                    if (cell.value.first == OneRMManualModes.Defined.value) {
                        localState.exRM?.formula = null
                    } else {
                        localState.exRM?.formula = OneRMFormula.preferredFormula().key
                    }
                }

                // When a formula is set, estimate runs before the rebuild, so switching to the
                // calculated mode shows an estimate at once if reps and weight are both non-zero.
                if (localState.exRM?.formula.isNullOrBlank()) {
                    publish()
                } else {
                    estimate()
                    publish()
                }
            }
            is RepWeightEditCell -> {

            }
        }
    }

    /**
     * Saves
     */

    fun saveState() = viewModelScope.launch {
        // Manual is the mode init forces, so this flag is normally true.
        val defined = localState.exRM?.mode == RMMode.Manual.value

        if (defined && localState.exRM?.value == 0.0) {
            _flowToast.emit(app.keyToString("rmValidationError", R.string.rmValidationError))
            return@launch
        }

        // With a formula set, reps and weight must be non-zero and the value positive. For
        // example, 5 reps at weight 0 shows the toast and saves nothing.
        if (!localState.exRM?.formula.isNullOrBlank() && (localState.exRM?.reps == 0 || localState.exRM?.weight == 0.0 || (localState.exRM?.value ?: 0.0) <= 0.0)) {
            _flowToast.emit(app.keyToString("rmValidationError", R.string.rmValidationError))
            return@launch
        }

        // A copy is converted, only after both checks pass, so the form's values stay in local
        // units for further editing or another save.
        val serverState = localState.deepCopy()
        serverState.exRM?.weight =
            localState.exRM?.weight?.serverUnit("weight") ?: 0.0

        // Only the 1RM value is rounded after conversion; weight is converted without rounding.
        serverState.exRM?.value =
            localState.exRM?.value?.serverUnit("weight")?.roundToDecimalForth() ?: 0.0
        saveExerciseMaxes(mapOf(exPath to serverState))
        // Close is emitted straight after the map is handed to saveExerciseMaxes.
        _flowClose.emit(true)


    }

    /**
     * viewmodel internal api
     */
    private fun postRM() = viewModelScope.launch {

        // postRM emits nothing when exRM, its mode or a recognized RMMode is missing. The resolved
        // mode is not used further.
        val rm = localState.exRM?.value ?: 0.0
        val exRM = localState.exRM ?: return@launch
        val modeValue = exRM.mode ?: return@launch
        val mode = RMMode.fromValue(modeValue) ?: return@launch
        val title = app.keyToString("oneRMTitle", R.string.oneRMTitle)
        val value = rm.format(2)
        val unit = " ${"weight".localUnit()}"
        // As in publish, an estimated 1RM (a formula is set) is not typed in.
        val enable = !exRM.formula.isNullOrBlank()
        val cell = FormEditCell(
            "rm",
            title,
            value,
            "0",
            FDInputType.Decimal(3, 2),
            unit,
            enable,
            true
        )
        // Only the 1RM cell is replaced, so reps and weight fields being typed into are not
        // rebuilt.
        _flowRMCell.emit(cell)
    }

    private fun publish() = viewModelScope.launch {

        // The header is emitted before the early returns, so the name shows even when no form list
        // follows.
        _flowHeader.emit(localState.name)

        val list = mutableListOf<Cell>()
        val exRM = localState.exRM ?: return@launch
        val mode = RMMode.fromValue(exRM.mode) ?: return@launch
        // For any mode other than Manual, the cell list keeps its previous emission.
        if (mode != RMMode.Manual) return@launch


        val reps = exRM.reps ?: 0
        val weight = exRM.weight ?: 0.0

        val formula = exRM.formula.takeIf { !it.isNullOrBlank() }


        val ds = OneRMManualModes.values().map { Pair(it.value, it.name(app)) }
        // The spinner selection comes from the formula, not from the stored mode. Formula "x"
        // selects Calculated, while null or "" selects Defined.
        val selected = if (!formula.isNullOrBlank()) {
            Pair(OneRMManualModes.Calculated.value, OneRMManualModes.Calculated.name(app))
        } else {
            Pair(OneRMManualModes.Defined.value, OneRMManualModes.Defined.name(app))
        }
        val mCell = FormSpinnerCell(
            "mode",
            app.keyToString("set1RMTitle", R.string.set1RMTitle),
            selected,
            ds,
            true,
            true
        )

        list.add(mCell)

        // Reps and weight inputs, with the estimate description, appear only in the Calculated
        // choice.
        if (selected.first == OneRMManualModes.Calculated.value) {
            val repsDetail = ExTracker.getTrackerType(app, ExerciseTypeKeys.REPS.value)
            val weightDetail = ExTracker.getTrackerType(app, ExerciseTypeKeys.WEIGHT.value)
            val descCell = RMEstimateDescCell("estimateDesc", app.keyToString("rmModeEstimateDesc", R.string.rmModeEstimateDesc))
            list.add(descCell)


            list.add(SeparatorCell(25))

            val repsTitle = app.keyToString("repsTitle", R.string.repsTitle)
            // Zero reps or weight is shown as an empty string rather than "0".
            val repsValue = if (reps == 0) "" else reps.toString()
            val repsHint = " ${repsDetail?.unit}"
            list.add(
                FormEditCell(
                    "reps",
                    repsTitle,
                    repsValue,
                    "0",
                    FDInputType.WholeNumber(3),
                    repsHint,
                    false
                )
            )

            val weightTitle = app.keyToString("weight", R.string.weight)
            val weightValue = if (weight == 0.0) "" else weight.format(2)
            val weightHint = " ${weightDetail?.unit}"
            list.add(
                FormEditCell(
                    "weight",
                    weightTitle,
                    weightValue,
                    "0",
                    FDInputType.Decimal(3, 2),
                    weightHint,
                    false,
                    true
                )
            )

        }
        list.add(SeparatorCell(25))

        val rm = exRM.value ?: 0.0
        val rmTitle = app.keyToString("oneRMTitle", R.string.oneRMTitle)
        val rmValue = rm.format(2)
        val rmUnit = " ${"weight".localUnit()}"
        // This flag is true only for Calculated, matching the flag postRM computes from the
        // formula.
        val enable = selected.first == OneRMManualModes.Calculated.value
        list.add(FormEditCell("rm", rmTitle, rmValue, "0", FDInputType.Decimal(3, 2), rmUnit, enable, true))


        val save = BaseButtonCell(app.keyToString("save", R.string.save))
        list.add(save)
        // The order is: spinner, then the optional description, separator, reps and weight, then
        // separator, 1RM field and save button.
        _flowRMLogCells.emit(list)
    }

    private fun onRepsUpdate(reps: Int) {
        // An unchanged value returns early, so re-sent identical input neither re-estimates nor
        // re-emits the 1RM cell.
        if (localState.exRM?.reps == reps) return
        localState.exRM?.reps = reps
        // estimate runs before postRM so the emitted cell carries the new value.
        estimate()
        postRM()
    }

    private fun onWeightUpdate(weight: Double) {

        if (localState.exRM?.weight == weight) return
        localState.exRM?.weight = weight
        estimate()
        postRM()

    }

    /**
     * The assignment runs in a coroutine; the value is stored, and nothing is emitted.
     */
    private fun onRMUpdate(rm: Double) = viewModelScope.launch {

        if (localState.exRM?.value == rm) return@launch
        localState.exRM?.value = rm

    }

    private fun estimate() {


        val reps = localState.exRM?.reps ?: 0
        val weight = localState.exRM?.weight ?: 0.0
        // If reps or weight is zero, the previous 1RM value is left untouched.
        if (reps == 0 || weight == 0.0) return

        // The current preferred formula is used, not the key stored in exRM.formula.
        val formula = OneRMFormula.preferredFormula()
        val estimated = formula.calculateRounded(reps, weight)
        // Formatting to two decimals and parsing back keeps the stored value equal to the
        // two-decimal text the 1RM field displays.
        val rounded = estimated.format(2).localeDouble()
        localState.exRM?.value = rounded
    }


}
