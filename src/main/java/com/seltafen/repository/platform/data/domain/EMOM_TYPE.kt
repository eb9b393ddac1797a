package com.seltafen.repository.platform.data.domain

/**
 * An EMOM group's timer runs once per set or once per exercise.
 */
enum class EMOM_TYPE(val value: String) {
    PER_SET("per_set"),
    PER_EX("per_ex")
}
