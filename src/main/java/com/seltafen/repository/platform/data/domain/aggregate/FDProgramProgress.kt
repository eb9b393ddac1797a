package com.seltafen.repository.platform.data.domain.aggregate

/**
 * Progress of a program: for each day, the workout entries keyed by content id.
 *
 * Entries of a day are grouped by their `pId` (falling back to the map key when `pId` is
 * missing or blank). From each group only the completed entry with the longest duration
 * is taken into account by the aggregate methods.
 */
data class FDProgramProgress(
    val days: MutableMap<String, MutableMap<String, FDProgramProgressWorkout?>?> // dayId -> (contentId -> workout)
) {

    // Aggregated methods

    fun totalCals(): Int = days.values.sumOf { day ->
        day?.entries
            ?.groupBy { (frontendKey, workout) ->
                workout?.pId?.takeIf { it.isNotBlank() } ?: frontendKey
            }
            ?.mapNotNull { (_, entries) ->
                val completed = entries.filter { it.value?.isComplete == true }
                // An empty completed list yields null, so groups with no completed entry add
                // nothing. The size check picks the same entry maxByOrNull would. Missing
                // durations count as 0, and on ties the first entry wins.
                if (completed.size == 1) completed.firstOrNull()
                else completed.maxByOrNull { it.value?.duration ?: 0 }
            }
            ?.sumOf { it.value?.calories ?: 0 } ?: 0
    }

    /**
     * Only the chosen entry's duration is summed. For example, completed entries of 20 and 30 in
     * one group add 30, not 50.
     */
    fun workoutDuration(): Int = days.values.sumOf { day ->
        day?.entries
            ?.groupBy { (frontendKey, workout) ->
                workout?.pId?.takeIf { it.isNotBlank() } ?: frontendKey
            }
            ?.mapNotNull { (_, entries) ->
                val completed = entries.filter { it.value?.isComplete == true }
                if (completed.size == 1) completed.firstOrNull()
                else completed.maxByOrNull { it.value?.duration ?: 0 }
            }
            ?.sumOf { it.value?.duration ?: 0 } ?: 0
    }

    /**
     * Entries kept above are always complete, so this counts groups with at least one completed
     * entry.
     */
    fun workoutCount(): Int =  // Only count completed workouts
        days.values.sumOf { day ->
            day?.entries
                ?.groupBy { (frontendKey, workout) ->
                    workout?.pId?.takeIf { it.isNotBlank() } ?: frontendKey
                }
                ?.mapNotNull { (_, entries) ->
                    val completed = entries.filter { it.value?.isComplete == true }
                    if (completed.size == 1) completed.firstOrNull()
                    else completed.maxByOrNull { it.value?.duration ?: 0 }
                }
                ?.sumOf { if (it.value?.isComplete == true) 1L else 0L } ?: 0L
        }.toInt()

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun parse(any: Any?): FDProgramProgress {
            // Input that is not a map yields empty progress rather than an error.
            val map = any as? Map<*, *> ?: return FDProgramProgress(mutableMapOf())

            // The cast does not check the key types. A day whose value is not a map becomes a null
            // day, which adds 0 to every aggregate.
            val daysRaw = map["days"] as? Map<String, Any?>
            val days = daysRaw?.entries?.associate { (dayId, workoutsRaw) ->
                dayId to (workoutsRaw as? Map<String, Any?>)?.entries?.associate { (key, value) ->
                    key to FDProgramProgressWorkout.parse(value)
                }?.toMutableMap()
            }?.toMutableMap() ?: mutableMapOf()

            return FDProgramProgress(days = days)
        }
    }
}
