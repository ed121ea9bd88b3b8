package com.selrofen.enterprise.di

/**
 * A screen's part of the object graph: given the app's graph it builds the context (the objects a
 * screen reads, such as its presenter). Handed to [SelrofenAppContext.plus].
 */
fun interface ContextModule<out C> {
    fun build(appContext: SelrofenAppContext): C
}
