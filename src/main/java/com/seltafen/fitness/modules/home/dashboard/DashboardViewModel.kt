/*
 * Exposes dashboard cells as LiveData for the user whose id is stored in preferences. Construction
 * either starts watching that user's valid check-ins or, when no id is stored, posts an empty
 * list. Each emission from the check-in stream calls publish, which rereads the id and queries all
 * check-ins.
 */
package com.seltafen.fitness.modules.home.dashboard

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.checkin.IFDCheckInRepo
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Deprecated("Not in use")
class DashboardViewModel(
    val app: Application, val prefs: AppPreference
) : BaseScopeViewModel(app) {

    private val _dashboardLD = MutableLiveData<List<DashboardCell>>()
    val dashboardLd: LiveData<List<DashboardCell>> = _dashboardLD

    private val todayId by lazy {
        // Formatted once on first access, so the day id stays fixed for the view model's lifetime.
        SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
    }

    // Falls back to today when no day has been selected
    private var selectedDayId = ""
        get() = if (field.isBlank()) todayId else field


    init {
        val uid = prefs.userId
        if (!uid.isNullOrBlank()) observe(uid)
        else _dashboardLD.postValue(emptyList())
    }

    private fun observe(uid : String) {
        launch {
            (Repo.get() as IFDCheckInRepo).connectAllValidCheckIns(uid)
                    .collect { publish() }
        }
    }

    private fun publish() {
        val uid = prefs.userId
        // The id is reread here, so an id cleared since observe started skips the query.
        if (!uid.isNullOrBlank()) {
            (Repo.get() as IFDCheckInRepo).getAllCheckIns(uid)
        }
    }

}
