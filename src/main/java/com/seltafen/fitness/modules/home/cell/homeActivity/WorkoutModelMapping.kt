package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.repository.data.Workout
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkout

/** The schedule's workout entry as a workout with its title, duration, thumbnail and intro flag. */
fun ExploreScheduleWorkout.toWorkoutModel(): WorkoutModel =
    WorkoutModel(Workout(id = id, name = title, duration = duration, thumbnail = thumbnail, intro = intro), title)
