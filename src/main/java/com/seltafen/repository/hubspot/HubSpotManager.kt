package com.seltafen.repository.hubspot

import timber.log.Timber

/** Client events for the trainer's CRM; this build has no CRM connection, so they are logged. */
object HubSpotManager {
    fun logHubSpotEvent(name: String) {
        Timber.i("HubSpot event: $name")
    }
}
