package com.seltafen.repository.data.config

/** A unit of a measure; [factor] converts from the server's unit (whose factor is 1). */
data class Unit(var label: String? = null, var factor: Double? = null)

/** An entry of a custom option list. */
data class Option(var key: String? = null, var value: String? = null)
