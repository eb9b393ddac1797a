package com.seltafen.fitness.di

import com.seltafen.fitness.leaderboard.viewmodel.ChallengeLeaderboardViewModel
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionDetailViewModel
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.fitness.ui.workout.LiveCardioViewModel
import com.seltafen.fitness.ui.workout.LiveWorkoutViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Every view model and object the app obtains through Koin. */
val appModule = module {
    single { AppPreference(androidContext()) }
    viewModel { LiveWorkoutViewModel(androidApplication(), get()) }
    factory { LiveCardioViewModel(androidApplication(), get()) }
    viewModel { ChatPagedFragmentViewModel(androidApplication()) }
    viewModel { params -> ExerciseRMViewModelDefinition(this, params) }
    viewModel { params -> ExTrackerLogViewModelDefinition(this, params) }
    viewModel { ExerciseProgressionDetailViewModel(androidApplication()) }
    viewModel { ChallengeLeaderboardViewModel(androidApplication(), get()) }
    viewModel { WorkoutDetailViewModel(androidApplication(), get()) }
}
