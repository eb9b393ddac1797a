package com.seltafen.repository.platform.data.common

// Firestore values arrive loosely typed (Long or Double for numbers); these read them as the
// wanted type, or give the default when the value is missing or of another kind.

fun stringify(value: Any?, default: String?): String? = when (value) {
    is String -> value
    is Number, is Boolean -> value.toString()
    else -> default
}

fun intify(value: Any?, default: Int?): Int? = when (value) {
    is Number -> value.toInt()
    is String -> value.toDoubleOrNull()?.toInt() ?: default
    else -> default
}

fun doublify(value: Any?, default: Double?): Double? = when (value) {
    is Number -> value.toDouble()
    is String -> value.toDoubleOrNull() ?: default
    else -> default
}

fun boolify(value: Any?, default: Boolean?): Boolean? = when (value) {
    is Boolean -> value
    is String -> value.toBooleanStrictOrNull() ?: default
    else -> default
}

@JvmName("stringifyValue")
fun Any?.stringify(default: String?): String? = stringify(this, default)

@JvmName("intifyValue")
fun Any?.intify(default: Int?): Int? = intify(this, default)

@JvmName("doublifyValue")
fun Any?.doublify(default: Double?): Double? = doublify(this, default)

@JvmName("boolifyValue")
fun Any?.boolify(default: Boolean?): Boolean? = boolify(this, default)
