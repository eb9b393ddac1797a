package com.seltafen.fitness.ui.core

import android.app.Application
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/** A view model whose coroutines run on the main thread and end when it is cleared. */
abstract class BaseScopeViewModel(app: Application) : BaseViewModel(app), CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /** True while the screen shows its loading indicator. */
    val loadDataLD = MutableLiveData<Boolean>()

    /** A message for the screen to show as a toast. */
    val showToast = MutableLiveData<String>()

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}
