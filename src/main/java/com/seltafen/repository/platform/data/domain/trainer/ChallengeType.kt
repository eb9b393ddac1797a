/*
 * The kinds of challenge, each paired with its string value.
 */
package com.seltafen.repository.platform.data.domain.trainer

enum class ChallengeType(val value: String) {
    WORKOUT("workout"),
    OTHER_WORKOUT("other_workout")
}
