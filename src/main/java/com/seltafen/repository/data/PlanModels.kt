package com.seltafen.repository.data

/** A user's plan document (plans/{id}). */
data class Plan(
    var planState: String? = null,
    var graceDuration: Int = 0,
    var subs_duration: Int? = null,
    var planDuration: Int? = null,
    var startDate: String? = null,
    var weeks: List<String>? = null,
    var slots: List<String>? = null,
    var wom: HashMap<String, HashMap<String, List<Range>>>? = null,
    var mlm: HashMap<String, List<Range>>? = null,
    var chm: HashMap<String, HashMap<String, List<Range>>>? = null
)

enum class PlanState(val value: String) {
    Active("active"),
    Expired("expired")
}

/** A master's days in a plan: start [s], duration [d], offset [o]; [t] marks one left out. */
data class Range(
    var s: Int = 0,
    var d: Int? = null,
    var o: Int? = null,
    var t: Boolean? = null,
    var restricted: String? = null,
    var hidden: String? = null,
    var chm: String? = null,
    var wom: String? = null,
    var hn: Int? = null,
    var h0: Int? = null,
    var grc: Int? = null,
    var title: String? = null,
    var type: String? = null
)

/** Where today stands against a master's days. */
enum class MasterState {
    PREV,
    CURRENT,
    NEXT
}

/** The user document (user_profiles/{uid}). */
data class User(
    var profile: Profile? = null,
    var aplan: String? = null,
    var subscription: Subscription? = null,
    var purchasesJWT: String? = null,
    var enable_chat: Boolean? = null,
    var overrides: ConfigOverrides? = null,
    var units: Map<String, String>? = null,
    var schedule: UserScheduleConfig? = null,
    /** Explore content the trainer opened to this user without a purchase. */
    var exploreAccess: Boolean? = null,
    /** The group chats the user belongs to, by chat id. */
    var groupPartOf: HashMap<String, GroupPart>? = null
)

/** How the user's schedule screens show weeks and day tags. */
data class UserScheduleConfig(
    var dayTag: Boolean? = null,
    var dayTagContinuous: Boolean? = null,
    var weekCombine: Boolean? = null,
    var mainWorkoutDuration: Int? = null
)

/** A lead has not joined a plan yet; a client has. */
enum class UserStateType {
    LEAD,
    CLIENT
}

data class Profile(
    var name: String? = null,
    var gender: String? = null,
    var image: String? = null,
    var imageData: String? = null
)

data class Subscription(var renewsOn: String? = null)

/** Whether the user follows a plan's schedule masters or browses workouts freely. */
enum class WeekTag {
    MASTER,
    FREE
}
