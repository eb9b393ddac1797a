package com.seltafen.repository.platform.data.domain.reminders

interface IReminderUserConfigRepo {
    /**
     * Records the date of the user's last check-in, from which check-in reminders are timed.
     */
    suspend fun saveLastCheckInDate(userId: String, date: String)
    suspend fun killReminderUserConfigRepo()
}
