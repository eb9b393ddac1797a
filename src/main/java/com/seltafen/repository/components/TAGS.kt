/*
 * Lists tag constants, each paired with a string in value, which often differs from the constant's
 * name.
 */
package com.seltafen.repository.components

enum class TAGS(val value:String) {

    BODYPARTS("bodyParts"),
    EQUIPMENTS("equipments"),
    MUSCLEGROUPS("muscleGroups"),
    NUTRITION("nutrition"),
    MEAL_CATEGORIES("mealCategories"),
    SERVING("serving"),
    PROFILE("profile"),
    /**
     * Where the stored string is needed, read value: here UNITS maps to unitType and MEASUREMENTS
     * maps to measurables.
     */
    UNITS("unitType"),
    MEASUREMENTS("measurables"),
    SIDES("sides"),
    WOSUBTYPES("woSubTypes"),
    MANUAL_WORKOUTS("manualWorkouts"),
    PHOTOS("photos"),
    REMINDERS("reminders"),
    GC_TYPES("gcTypes"),
    ALT_WO("altwo"),
    WO_SLOTS("woslots"),
    DAY_TAGS("daytags"),
    FORMULAE("formulae"),
    WO_TAGS("wotags")
}
