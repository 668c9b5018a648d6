/*
 * LoginEventDispatcher's names for the SDK's event bus types.
 */
package lorvaTia

typealias LoginObserver = com.talletra.sdk.common.event.EventListener

typealias LoginEvent = com.talletra.sdk.common.event.EventModel
