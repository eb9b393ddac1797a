package com.seltafen.fitness.ui.workout

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seltafen.fitness.R

/** A workout, opened with its `workoutPassable` bundle; its screens go into R.id.workout_details. */
class WorkoutDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_detail)
    }
}
