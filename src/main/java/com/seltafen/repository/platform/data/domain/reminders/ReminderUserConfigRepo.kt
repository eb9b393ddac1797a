/*
 * Keeps a user's reminder config in the user aggregate document with id "reminder_config". parse
 * reads the last check-in date from it, and saveLastCheckInDate writes that same field.
 */
package com.seltafen.repository.platform.data.domain.reminders

import com.seltafen.repository.platform.data.common.FirestoreStateRepo
import com.seltafen.repository.platform.data.common.StateWrap
import com.seltafen.repository.platform.data.common.stringify
import com.seltafen.repository.platform.data.domain.ConstantDocIds
import com.seltafen.repository.platform.data.domain.FBCollection

/**
 * A user's reminder settings: the date of their last check-in.
 */
data class ReminderUserConfig(val lastCheckInDate: String?)

data class ReminderUserConfigWrap(
    override val id: String,
    override val path: String,
    override val state: ReminderUserConfig
) : StateWrap<ReminderUserConfig>

class ReminderUserConfigRepo : FirestoreStateRepo<ReminderUserConfigWrap>(), IReminderUserConfigRepo {
    override fun parse(id: String, path: String, map: Map<String, Any?>?): ReminderUserConfigWrap =
        ReminderUserConfigWrap(id, path, ReminderUserConfig(stringify(map?.get(LAST_CHECKIN_DATE), null)))

    /**
     * Sends the base class update a single-entry map, so this date is the only field the write
     * names.
     */
    override suspend fun saveLastCheckInDate(userId: String, date: String) {
        update(
            FBCollection.UserAggregate.getDocPath(userId, ConstantDocIds.REMINDER_CONFIG.id),
            mapOf(LAST_CHECKIN_DATE to date)
        )
    }

    override suspend fun killReminderUserConfigRepo() = killState()

    companion object {
        // parse and saveLastCheckInDate share this key, so the field that is read is the one that
        // is written.
        const val LAST_CHECKIN_DATE = "last_checkin_date"
    }
}
