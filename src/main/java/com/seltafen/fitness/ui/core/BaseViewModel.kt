package com.seltafen.fitness.ui.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel

abstract class BaseViewModel(app: Application) : AndroidViewModel(app) {
    fun getApp(): Application = getApplication()
}
