package com.talletra.sdk.common.event

import lorvaTia.LoginEventDispatcher

/**
 * The SDK's event bus. post runs every registered handler on the posting thread, in the order
 * they were registered.
 */
class EventCenter : LoginEventDispatcher() {
    class Event(name: String, params: HashMap<String, String>? = null) : EventModel(name, params)

    object Hub {
        val dispatcher: EventCenter
            get() = instance
    }

    companion object {
        val instance: EventCenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EventCenter() }
    }

    fun register(listener: EventListener) {
        addObserver(listener)
    }
}

object EventBus {
    fun post(eventModel: EventModel) {
        EventCenter.instance.post(eventModel)
    }
}
