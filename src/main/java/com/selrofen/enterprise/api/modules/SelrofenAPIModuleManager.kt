/*
 * Routes through two concurrent maps that register fills: each request name maps to one module,
 * and each event class name maps to every module that listens for it. A subclass's initialize
 * registers its modules, lookups then only read the maps, and clear empties both.
 */
package com.selrofen.enterprise.api.modules

import com.selrofen.enterprise.api.SelrofenAPIContext
import com.selrofen.session.Session

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Routes requests (by RequestCase name) and events (by class name) to the registered modules.
 */
abstract class SelrofenAPIModuleManager {

    private val requestModules = ConcurrentHashMap<String, SelrofenAPIModule>()
    private val eventModules = ConcurrentHashMap<String, CopyOnWriteArrayList<SelrofenAPIModule>>()

    abstract fun initialize(apiContext: SelrofenAPIContext, session: Session)

    protected fun register(module: SelrofenAPIModule) {
        // A request name keeps only the last module registered for it, while event lists keep
        // every module, including a module registered twice.
        module.requests.forEach { requestModules[it] = module }
        module.events.forEach { eventModules.getOrPut(it) { CopyOnWriteArrayList() }.add(module) }
    }

    fun getRequestModule(requestCase: String): SelrofenAPIModule? = requestModules[requestCase]

    fun getEventModules(eventClassName: String): List<SelrofenAPIModule> = eventModules[eventClassName] ?: emptyList()

    /**
     * The event class names the modules listen to.
     */
    val eventNames: Set<String>
        get() = eventModules.keys

    fun clear() {
        requestModules.clear()
        eventModules.clear()
    }
}
