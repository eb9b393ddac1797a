package com.seltafen.fitness.modules.home.dashboard

/** The kinds of card inside each dashboard section; a card's `tp` is its kind's ordinal. */
object DashboardSubSection {
    enum class Workouts {
        Workouts
    }
}
