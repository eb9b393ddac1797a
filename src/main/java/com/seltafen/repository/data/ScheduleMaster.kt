/*
 * Turns raw schedule range maps into sorted MasterInfo lists, all built once in init. Workout
 * ranges are grouped by their outer slot key, meal ranges go into one flat list, and challenge
 * ranges are grouped by their outer key. Every list is sorted by offset after filling, so readers
 * can walk it in ascending offset order.
 */
package com.seltafen.repository.data

import com.seltafen.repository.platform.data.domain.trainer.ChallengeType

class ScheduleMaster(womSlottedMap: HashMap<String, HashMap<String, List<Range>>>, mlmMap: HashMap<String, List<Range>>, chmSlottedMap: HashMap<String, HashMap<String, List<Range>>>) {
    /**
     * Outer map key to workout entries; each entry keeps its inner key as id and the outer key as
     * slot.
     */
    val workoutMasters = HashMap<String, MutableList<MasterInfo>>()
    /**
     * Meal entries from every key in one list, all tagged with slot a.
     */
    val mealMasters = mutableListOf<MasterInfo>()
    val challengeMasters = HashMap<String, MutableList<MasterInfo>>()

    init {
        //for workouts
        womSlottedMap.forEach { (key, value) ->
            val masters = workoutMasters[key] ?: run {
                mutableListOf<MasterInfo>().apply {
                    workoutMasters[key] = this
                }
            }
            // Ranges with t == true are skipped. A missing d becomes maxOpenDuration and a missing o
            // becomes 0, so ranges without o sort first.
            value.forEach { (key2, value2) ->
                value2.forEach { range ->
                    if (range.t != true) masters.add(MasterInfo(key2, range.s, range.d ?: maxOpenDuration, range.o ?: 0, range.restricted, range.hidden, chmId = range.chm, futureVisibleDays = range.hn, showDaysBeforeStart = range.h0, endGrace = range.grc, title = range.title, slot = key))
                }
            }
            // ascending order
            masters.sortBy { it.offset }
        }

        //for meals
        mlmMap.forEach { (key, value) ->
            value.forEach { range ->
                mealMasters.add(MasterInfo(key, range.s, range.d ?: maxOpenDuration, range.o ?: 0, slot = "a"))
            }
        }
        // ascending order
        mealMasters.sortBy { it.offset }

        //for challenges
        chmSlottedMap.forEach { (key, value) ->
            val masters = challengeMasters[key] ?: run {
                mutableListOf<MasterInfo>().apply {
                    challengeMasters[key] = this
                }
            }
            // The inner key becomes both the id and chmId, while slot is always a rather than the
            // outer key.
            value.forEach { (key2, value2) ->
                value2.forEach { range ->
                    val type = if(range.type.isNullOrBlank()) ChallengeType.WORKOUT.value else range.type
                    masters.add(MasterInfo(key2, range.s, range.d ?: maxOpenDuration, range.o ?: 0, womId = range.wom, chmId = key2, challengeType = type, futureVisibleDays = range.hn, showDaysBeforeStart = range.h0, endGrace = range.grc, title = range.title, slot = "a"))
                }
            }
            // ascending order
            masters.sortBy { it.offset }
        }
    }
}
