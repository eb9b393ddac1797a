package com.seltafen.fitness.ui.workout

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.support.helper.todayId
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.WorkoutPassableBundle
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A workout, opened with its `workoutPassable` bundle (or, from a start command, the extras
 * `workoutId` and `dayId`); its screens go into R.id.workout_details.
 */
class WorkoutDetailActivity : AppCompatActivity() {
    private val viewModel: WorkoutDetailViewModel by viewModel()
    /** The workout's own list, hidden while a screen opened from it is on top. */
    private var workoutList: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_detail)
        supportFragmentManager.addOnBackStackChangedListener { workoutList?.isVisible = supportFragmentManager.backStackEntryCount == 0 }
        val bundle = intent.getParcelableExtra<WorkoutPassableBundle>("workoutPassable")
            ?: intent.getStringExtra("workoutId")?.let { WorkoutPassableBundle(it, intent.getStringExtra("dayId") ?: todayId()) }
            ?: return finish()
        viewModel.workoutPassableLiveData.observe(this) { if (intent.getBooleanExtra("live", false)) showLive(it) else showWorkout(it) }
        // The day's log lives under the signed-in user, so the workout waits for their document.
        UserRepository.whenLoaded(this) { viewModel.setUp(bundle) }
    }

    /** The workout's live session (extra `live`): the cardio screen for cardio, else the live workout. */
    private fun showLive(bundle: WorkoutPassableBundle) {
        if (supportFragmentManager.findFragmentById(R.id.workout_details) != null) return
        supportFragmentManager.beginTransaction().replace(R.id.workout_details,
            if (bundle.woType == HomeDataUtils.WorkoutTypes.CARDIO.value) LiveCardioFragment.newInstance(bundle)
            else LiveWorkoutFragment.newInstance(bundle)).commit()
    }

    override fun onBackPressed() = when (val live = supportFragmentManager.findFragmentById(R.id.workout_details)) {
        is LiveWorkoutFragment -> live.onBackPressed()
        is LiveCardioFragment -> live.onBackPressed()
        else -> super.onBackPressed()
    }

    /** The workout's title and its exercises, group by group; a tap opens that exercise's log editor for the day. */
    private fun showWorkout(bundle: WorkoutPassableBundle) {
        if (supportFragmentManager.backStackEntryCount > 0) return
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(this).apply { text = bundle.baseWorkout?.getNameLocalized() })
        bundle.baseWorkout?.wOGroups?.forEachIndexed { groupIndex, group ->
            val metas = group.exerciseMetaList.orEmpty()
            metas.forEachIndexed { i, meta ->
                val row = TextView(this).apply { text = meta.refPath?.substringAfterLast('/') }
                list.addView(row)
                meta.refPath?.let { path ->
                    ExerciseRepository.get(path).observe(this) { res -> res.data()?.let { row.text = it.exDetail.nameLocalized } }
                    // The index among the group's earlier entries of the same exercise.
                    val repeat = metas.take(i).count { it.refPath == path }
                    row.setOnClickListener {
                        supportFragmentManager.beginTransaction().add(R.id.workout_details,
                            RepWeightEditFragment.instance(bundle, path, groupIndex, repeat)).addToBackStack(null).commit()
                    }
                }
            }
        }
        workoutList = list
        findViewById<FrameLayout>(R.id.workout_details).apply {
            removeAllViews()
            addView(list)
        }
    }
}
