/*
 * Logs the user out by calling Repo.killAll, then ReminderManager.removeAll, then the suspending
 * UserRepository.logout with the given Application.
 */
package com.seltafen.fitness.common.util

import android.app.Application
import com.seltafen.fitness.modules.reminder.ReminderManager
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.platform.data.common.Repo
import org.koin.core.KoinComponent

object VmHandler : KoinComponent {
    suspend fun logout(app: Application) {
        Repo.killAll()
        ReminderManager.removeAll()

        UserRepository.logout(app)
    }
}
