/*
 * Declares the Koin definitions the app injects. One shared AppPreference is built from the
 * Android context. The view models are built with the Application and, for most, a second argument
 * resolved by Koin. Three definitions hand their parameters to definition functions, and the
 * cardio model is a plain factory.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.explore.viewmodel.HomeExploreSelectProgramViewModel
import com.seltafen.fitness.explore.viewmodel.ProgramScheduleDetailsViewModel
import com.seltafen.fitness.intro.IntroViewModel
import com.seltafen.fitness.leaderboard.viewmodel.ChallengeLeaderboardViewModel
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.modules.checkin.viewmodel.CheckInDetailsViewModel
import com.seltafen.fitness.modules.grocery.viewmodel.GroceryViewModel
import com.seltafen.fitness.modules.groupClasses.GroupClassViewModel
import com.seltafen.fitness.modules.home.dashboard.DashboardViewModel
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionDetailViewModel
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.ui.workout.LiveCardioViewModel
import com.seltafen.fitness.ui.workout.LiveWorkoutViewModel
import com.seltafen.repository.prefs.AppPreference
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Every view model and object the app obtains through Koin. */
val appModule = module {
    // single keeps one AppPreference for the whole container, so every injection of it receives
    // the same instance.
    single { AppPreference(androidContext()) }
    // A viewModel definition is kept in the requesting owner's ViewModelStore, so the same owner
    // gets the same instance back. get() resolves the second argument by its type.
    viewModel { LiveWorkoutViewModel(androidApplication(), get()) }
    // factory creates a new LiveCardioViewModel on every request, with no ViewModelStore retaining
    // it across configuration changes.
    factory { LiveCardioViewModel(androidApplication(), get()) }
    viewModel { ChatPagedFragmentViewModel(androidApplication()) }
    viewModel { CheckInDetailsViewModel(androidApplication()) }
    viewModel { GroceryViewModel(androidApplication()) }
    viewModel { OnBoardingViewModel(androidApplication()) }
    // The definition's Scope and the parameters given at injection time are handed to
    // ExerciseRMViewModelDefinition, whose result is the view model.
    viewModel { params -> ExerciseRMViewModelDefinition(this, params) }
    viewModel { params -> ExTrackerLogViewModelDefinition(this, params) }
    viewModel { ExerciseProgressionDetailViewModel(androidApplication()) }
    viewModel { ChallengeLeaderboardViewModel(androidApplication(), get()) }
    viewModel { WorkoutDetailViewModel(androidApplication(), get()) }
    viewModel { HomeExploreSelectProgramViewModel(androidApplication(), get()) }
    viewModel { ProgramScheduleDetailsViewModel(androidApplication(), get()) }
    viewModel { IntroViewModel(androidApplication(), get()) }
    viewModel { HomeActivityViewModel(androidApplication(), get()) }
    viewModel { params -> WorkoutListViewModelDefinition(this, params) }
    // The suppression covers only the DashboardViewModel definition below it.
    @Suppress("DEPRECATION")
    viewModel { DashboardViewModel(androidApplication(), get()) }
    viewModel { GroupClassViewModel(androidApplication(), get()) }
}
