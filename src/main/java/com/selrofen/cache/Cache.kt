/*
 * Declares a generic key-value cache with indexed get and set operators.
 */
package com.selrofen.cache

interface Cache<K, V> {

    operator fun get(key: K): V?
    operator fun set(key: K, value: V): V?
    fun remove(key: K): V?
    fun clear()
    val size: Int

}
