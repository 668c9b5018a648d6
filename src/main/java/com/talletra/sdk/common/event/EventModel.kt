package com.talletra.sdk.common.event

/**
 * An event on the SDK's bus: its name, the request values it carries, and the dialog or object
 * that asked for it, if any.
 */
open class EventModel(val name: String, val params: HashMap<String, String>? = null, val target: Any? = null) {
    /** Set when the asker handles a failed verification itself; no asker in this app does. */
    val fallback: Any? = null
}
