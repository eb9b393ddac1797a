package com.seltafen.repository.data

import com.google.firebase.Timestamp

/** A booked session: its start, length in minutes and status. */
data class Booking(
    var time: Timestamp? = null,
    var duration: Int? = null,
    var status: String? = null
)

enum class BookingStatus(val value: String) {
    WAITING("waiting")
}

/** A class instance: its mode and the open slots and waitlist places of each mode. */
data class GCInstance(
    var mode: String? = null,
    var slots_offline: Int? = null,
    var buffer_offline: Int? = null,
    var slots_online: Int? = null,
    var buffer_online: Int? = null
)

enum class GCMode(val value: String) {
    OFFLINE("offline"),
    ONLINE("online"),
    HYBRID("hybrid")
}
