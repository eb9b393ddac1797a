package com.seltafen.fitness.ui.workout

import android.app.Application
import com.seltafen.repository.prefs.AppPreference

// Until MarkCompleteViewModel.kt joins the build (workout logging issue), which then replaces
// this file: the type BaseWorkoutViewModel.initDayWise tells apart.
class MarkCompleteViewModel(app: Application, appPreference: AppPreference) : BaseWorkoutViewModel(app, appPreference) {
    var isDuringLiveWorkout = false
}
