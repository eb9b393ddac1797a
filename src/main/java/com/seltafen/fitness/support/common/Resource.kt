package com.seltafen.fitness.support.common

/** A loaded value or the exception that stopped it. */
class Resource<T> private constructor(private val data: T?, val error: Exception?) {
    constructor(data: T?) : this(data, null)
    constructor(error: Exception) : this(null, error)

    fun isSuccessful() = error == null

    fun data(): T? = data
}
