package com.seltafen.fitness.ui.workout

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.seltafen.fitness.modules.workout.RestAfter
import com.seltafen.fitness.ui.workout.delegates.IRDPlaybackSession
import com.seltafen.fitness.ui.workout.delegates.IWebVideoCastSession
import com.seltafen.repository.data.ExerciseMeta
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.WorkoutSetType

data class TimerEntity(val gEnableTimer: Boolean, val gTimerSecond: Int, val restActive: Boolean, val tickingCountText: String, val tickingCountDrawable: Int = 0)

class LiveWorkoutViewModel(
    app: IApp, sessionManager: SessionManager, connectableManager: ConnectableManager = connectableRepository(app),
    workoutRepository: WorkoutRepository = appRepository(app).getWorkoutRepository(),
    databaseRepository: DatabaseRepository = appRepository(app).databaseRepository(),
        repository: Repository = appRepository(
            app
        ), savedStateHandle: SavedStateHandle) :
    BaseWorkoutViewModel(app, sessionManager, connectableManager, workoutRepository, databaseRepository,repository,savedStateHandle),
    IRDPlaybackSession,
    IWebVideoCastSession {

    val UDPPort = R.id.udpBtn % 100000
    val WebsocketPort = R.id.websocketBtn % 100000

    val PROCESS_STATE_KEY = "process_state_key"

    private var workoutId = ""
    private var trainingDate = 0L
    private val _viewEntity = MutableLiveData<ViewEntity>()
    val viewEntity: LiveData<ViewEntity> = _viewEntity
    private var currentEntity: ViewEntity? = null
    private var program: Workout? = null
    private var processState: ProgramProgressState? = null


    private var updateVideoCast: MutableLiveData<Pair<Boolean, Int>> = MutableLiveData()
    private var mlUpdateStartTime: MutableLiveData<Boolean> = MutableLiveData()
    val startTime = MutableLiveData<Boolean>(true)


    private val videoDrawerRow = ArrayList<List<BaseExCell>>()

    private fun makeGroupCells(index: Int, group: WOGroup): List<BaseExCell> {

        val cells = ArrayList<BaseExCell>()

        val isRestAfterCircuit = group.restAfterCircuitEnable ?: false
        // Counts as timed only if at least one entry is above zero; [0, 0] or null means no timed
        // circuit rest.
        val isRestAfterCircuitTimed =
            (group.restAfterCircuit?.filter { it > 0 } ?: listOf()).isNotEmpty()

        // if amrap then only one set
        if (group.type == WorkoutSetType.AMRAP.value) {
            // Forcing one set mutates the group passed in, so later reads of sets() elsewhere also
            // see 1.
            group.setSets(1)
        }

        (0 until (group.sets() ?: 0)).forEach { set ->
            group.exerciseMetaList?.forEachIndexed { i, meta ->
                val lastCell = ExerciseCell(
                    app as Context, group, index, i, set + 1,
                    refPath = null, meta = meta,
                    subEntryIndex = group.exerciseMetaList?.filter { it.refPath == meta.refPath }?.indexOf(
                        meta
                    ) ?: 0
                )
                cells.add(lastCell)

                val isLastExercise = i == (group.exerciseMetaList?.size ?: 0) - 1
                val isLastSet = set == (group.sets() ?: 0) - 1
                if ((group.restAfter ?: "") == RestAfter.EXERCISE.value) {
                    // Rest is read as a [start, end] pair; a missing entry counts as 0.
                    val start = meta.rest?.getOrNull(0) ?: 0
                    val end = meta.rest?.getOrNull(1) ?: 0

                    // On the final exercise of the final set, an enabled circuit rest replaces the
                    // per-exercise rest; if no circuit value is above zero, no rest cell is added
                    // here and the bottom bar stays shown.
                    if (isLastExercise && isLastSet && isRestAfterCircuit) {
                        if (isRestAfterCircuitTimed) {
                            val circuitStart = group.restAfterCircuit?.getOrNull(0) ?: 0
                            val circuitEnd = group.restAfterCircuit?.getOrNull(1) ?: 0
                            cells.add(
                                RestCell(
                                    group, circuitStart, circuitEnd, set + 1,
                                    lastCell.logKey(meta.refPath), true
                                )
                            )
                        }
                    } else {
                        if (start <= 0 && end <= 0) {
                            // With no rest, the bottom bar is hidden only when this cell ends the
                            // round and no timed circuit rest follows.
                            if (isLastExercise && (!isRestAfterCircuit || !isRestAfterCircuitTimed)) {
                                // Never empty here: lastCell was added just above, so last() is
                                // that cell.
                                cells.last().let {
                                    if (it is ExerciseCell) {
                                        it.showBottomBar = false
                                    }
                                }
                            }
                        } else {
                            // The final flag is true only on the last exercise when no timed
                            // circuit rest comes after it.
                            cells.add(
                                RestCell(
                                    group, start, end, set + 1,
                                    lastCell.logKey(meta.refPath), isLastExercise && (!isRestAfterCircuit || !isRestAfterCircuitTimed)
                                )
                            )
                        }
                    }
                } else if (isLastExercise) {
                    // rest after the whole set
                    val start = group.rest?.getOrNull(0) ?: 0
                    val end = group.rest?.getOrNull(1) ?: 0

                    if (isLastSet && isRestAfterCircuit) {
                        if (isRestAfterCircuitTimed) {
                            val circuitStart = group.restAfterCircuit?.getOrNull(0) ?: 0
                            val circuitEnd = group.restAfterCircuit?.getOrNull(1) ?: 0
                            cells.add(
                                RestCell(
                                    group, circuitStart, circuitEnd, set + 1, lastCell.logKey(meta.refPath), true
                                )
                            )
                        }
                    } else {

                        if (start <= 0 && end <= 0) {

                            // Same rule as per-exercise rest, applied once per set after its last
                            // exercise.
                            if (!isRestAfterCircuit || !isRestAfterCircuitTimed) {
                                cells.last().let {
                                    if (it is ExerciseCell) {
                                        it.showBottomBar = false
                                    }
                                }
                            }

                        } else {
                            cells.add(
                                RestCell(
                                    group, start, end, set + 1,
                                    lastCell.logKey(meta.refPath),
                                    !isRestAfterCircuit || !isRestAfterCircuitTimed
                                )
                            )
                        }
                    }
                }
            }
        }

        // Empty when sets() is null or 0 or the exercise list is null.
        return cells
    }


}
