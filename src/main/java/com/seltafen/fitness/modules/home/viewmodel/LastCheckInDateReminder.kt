/*
 * Stores a user's last check-in date through the reminder config repository cast from Repo.get().
 */
package com.seltafen.fitness.modules.home.viewmodel

import com.seltafen.repository.platform.data.common.Repo
import com.seltafen.repository.platform.data.domain.reminders.IReminderUserConfigRepo

internal suspend fun saveLastCheckInDateForReminder(userId : String, date : String) {
    (Repo.get() as IReminderUserConfigRepo).saveLastCheckInDate(userId, date)
}
