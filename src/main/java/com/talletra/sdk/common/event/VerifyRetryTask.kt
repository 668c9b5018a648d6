package com.talletra.sdk.common.event

import java.util.TimerTask

/** Asks the union server again whether the real-name check of the event has finished. */
class VerifyRetryTask(private val verifier: RealNameVerifier, private val eventModel: EventModel) : TimerTask() {
    override fun run() {
        verifier.onEvent(eventModel)
    }
}
