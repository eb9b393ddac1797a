package com.seltafen.repository.platform.data.domain

/**
 * Ids of the aggregate documents kept under a plan (or user) aggregate collection.
 */
enum class ConstantDocIds(val id: String) {
    AGGREGATE_WORKOUT("workout"),
    AGGREGATE_EXERCISE("exercise"),
    AGGREGATE_CHECKIN("checkin"),
    AGGREGATE_MEASUREMENT("measurement"),
    AGGREGATE_NUTRITION("nutrition"),
    AGGREGATE_OD_WORKOUT("od_workout"),
    AGGREGATE_PROGRAM_PROGRESS("program_progress"),
    REMINDER_CONFIG("reminder_config")
}
