package com.talletra.sdk.common.event

/**
 * A handler on the bus: it sees every event and acts on the names it knows.
 */
interface EventListener {
    fun onEvent(eventModel: EventModel)
}
