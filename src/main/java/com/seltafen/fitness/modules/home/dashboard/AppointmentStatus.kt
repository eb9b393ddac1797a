package com.seltafen.fitness.modules.home.dashboard

/** Where a booked session or a class instance stands, as its card shows it. */
enum class AppointmentStatus {
    NONE,
    CANCELLABLE,
    NON_CANCELLABLE,
    STARTING,
    STARTED,
    COMPLETED,
    COMPLETED_WITH_BUFFER,
    WAITLISTED,
    SLOT_TEXT,
    JOIN_WAITLIST,
    FULLY_BOOKED,
    HYBRID_MODE
}
