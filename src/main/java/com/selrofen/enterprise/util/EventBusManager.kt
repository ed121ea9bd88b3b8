package com.selrofen.enterprise.util

/**
 * Interface for the event bus on the system.
 */
interface EventBusManager {

    /**
     * Registers the given object to receive events; unsubscribe reverses it.
     */
    fun subscribe(subscriber: Any)

    fun unsubscribe(subscriber: Any)

    fun postEvent(event: Any)
}
