package com.seltafen.fitness.support.model

/** The outcome of a load: its data, or the error that stopped it. */
sealed class DataState<out T> {
    data class Success<out T>(val data: T) : DataState<T>()
    data class Failure(val error: Throwable) : DataState<Nothing>()
}
