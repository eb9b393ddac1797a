package com.seltafen.fitness.nutrition.vms

import android.app.Application
import com.seltafen.fitness.ui.core.BaseViewModel

/** Base of the screens that lay a schedule out day by day. */
abstract class BaseDayWiseViewModel(app: Application) : BaseViewModel(app)
