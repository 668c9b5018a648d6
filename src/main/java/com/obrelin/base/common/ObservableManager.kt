package com.obrelin.base.common

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands an event (a key and a value) to every screen that listens.
 */
object ObservableManager {
    private val observers = CopyOnWriteArrayList<(String, Any?) -> Unit>()

    @JvmStatic
    fun getInstance() = this

    fun addObserver(observer: (String, Any?) -> Unit) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: (String, Any?) -> Unit) {
        observers.remove(observer)
    }

    fun notifyObservers(eventKey: String, value: Any?) {
        observers.forEach { it(eventKey, value) }
    }
}
