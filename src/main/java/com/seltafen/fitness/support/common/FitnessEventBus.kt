package com.seltafen.fitness.support.common

import org.greenrobot.eventbus.EventBus

/** The app's event bus: subscribers receive the events posted to it. */
object FitnessEventBus {
    fun subscribe(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unSubscribe(subscriber: Any) = EventBus.getDefault().unregister(subscriber)
}
