package com.seltafen.repository.platform.data.domain

/**
 * How a tracker value is entered: a whole number, minutes and seconds, or a whole and a decimal
 * part joined by separator.
 */
sealed class TrackerInputType {
    object Whole : TrackerInputType()
    object Duration : TrackerInputType()
    class Decimal(val separator: String) : TrackerInputType()
}
