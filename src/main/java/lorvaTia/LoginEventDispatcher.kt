/*
 * Broadcasts login events to registered observers: post hands each event to every observer in the
 * order it was added.
 */
package lorvaTia

import java.util.Vector

abstract class LoginEventDispatcher {

    @JvmField
    val observers = Vector<LoginObserver>()

    open fun addObserver(observer: LoginObserver) {
        observers.add(observer)
    }

    open fun post(eventModel: LoginEvent) {
        for (listener in observers) {
            listener.onEvent(eventModel)
        }
    }
}
