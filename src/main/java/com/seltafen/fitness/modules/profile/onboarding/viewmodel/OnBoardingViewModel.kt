package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import android.app.Application
import com.seltafen.fitness.modules.checkin.usecase.UploadCheckInUseCase
import com.seltafen.fitness.ui.core.BaseViewModel

/** Onboarding's answers: the measurements entered (as text, by SUBTYPES value) go to the first check-in. */
class OnBoardingViewModel(app: Application) : BaseViewModel(app) {
    val measurableMap = LinkedHashMap<String, String?>()
    val uploadCheckInUseCase = UploadCheckInUseCase()
}
