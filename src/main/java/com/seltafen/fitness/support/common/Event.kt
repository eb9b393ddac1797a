package com.seltafen.fitness.support.common

/** A value posted once through LiveData: the first reader takes it, later readers may only peek. */
open class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? = if (hasBeenHandled) null else {
        hasBeenHandled = true
        content
    }

    fun peekContent(): T = content
}
