package com.seltafen.fitness.modules.reminder

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The app's reminders, shown as local notifications.
 */
object ReminderManager : KoinComponent {

    /**
     * Removes every reminder the app is showing, as on logout.
     */
    fun removeAll() {
        NotificationManagerCompat.from(get<Application>()).cancelAll()
    }
}
