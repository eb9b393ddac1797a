package com.seltafen.fitness.ui.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

abstract class BaseViewModel(app: Application) : AndroidViewModel(app) {

    /** Messages for the screen to show as a toast. */
    protected val _flowToast = MutableSharedFlow<String>()
    val flowToast: SharedFlow<String> = _flowToast.asSharedFlow()

    /** Asks the screen to close itself. */
    protected val _flowClose = MutableSharedFlow<Boolean>()
    val flowClose: SharedFlow<Boolean> = _flowClose.asSharedFlow()
}
