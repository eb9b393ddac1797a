package com.seltafen.repository.data

/** Kinds of body measurement, by their key in a check-in's measurements. */
enum class SUBTYPES(val value: String) {
    WEIGHT("weight"),
    HEIGHT("height")
}
