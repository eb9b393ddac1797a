/*
 * Holds one scheduled entry's timing (start, duration, offset) and optional challenge links, and
 * derives flags and ids from those fields. Challenge status depends only on chmId being set, and
 * challengeType selects which id tracks progress.
 */
package com.seltafen.repository.data

import com.seltafen.repository.platform.data.domain.trainer.ChallengeType

data class MasterInfo(
    val id: String,
    val start: Int,
    val duration: Int,
    val offset: Int,
    val restricted: String? = null,
    val hidden: String? = null,
    val womId: String? = null,
    val chmId: String? = null,
    val challengeType: String? = null,
    val futureVisibleDays: Int? = null,
    val showDaysBeforeStart: Int? = null,
    val endGrace: Int? = null,
    val title: String? = null,
    val slot: String
) {
    fun isOpen(): Boolean {
        // Only the exact value maxOpenDuration marks open; any other duration, larger ones
        // included, does not.
        return duration == maxOpenDuration
    }

    fun isChallenge(): Boolean {
        return chmId != null
    }

    fun isOtherWorkoutChallenge(): Boolean {
        return isChallenge() && challengeType == ChallengeType.OTHER_WORKOUT.value
    }

    /**
     * For example, start 10 with offset 3 gives 7.
     */
    fun getStartWithOffset(): Int {
        return start - offset
    }

    /**
     * Since id is never null, this is false whenever chmId is null.
     */
    val usesChallengeCatalogForInfo: Boolean
        get() = id == chmId

    /**
     * Only the WORKOUT type returns womId, which may itself be null; every other type, and a null
     * type, returns id.
     */
    fun getProgressId(): String? {
        val type = challengeType
        return if (type != null) {
            when (type) {
                ChallengeType.WORKOUT.value -> {
                    womId
                }
                else -> {
                   if (type == ChallengeType.OTHER_WORKOUT.value) {
                       id
                   } else
                       id
                }
            }
        } else id
    }
}
