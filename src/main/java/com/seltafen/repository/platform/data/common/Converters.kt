package com.seltafen.repository.platform.data.common

// Firestore values arrive loosely typed (a number as Long or Double); each reader takes a value of
// its own kind and gives the default for a missing value or one of another kind.

fun stringify(value: Any?, default: String?): String? = value as? String ?: default

fun intify(value: Any?, default: Int?): Int? = (value as? Number)?.toInt() ?: default

fun doublify(value: Any?, default: Double?): Double? = (value as? Number)?.toDouble() ?: default

fun boolify(value: Any?, default: Boolean?): Boolean? = value as? Boolean ?: default

@JvmName("stringifyValue")
fun Any?.stringify(default: String?): String? = stringify(this, default)

@JvmName("intifyValue")
fun Any?.intify(default: Int?): Int? = intify(this, default)

@JvmName("doublifyValue")
fun Any?.doublify(default: Double?): Double? = doublify(this, default)

@JvmName("boolifyValue")
fun Any?.boolify(default: Boolean?): Boolean? = boolify(this, default)
