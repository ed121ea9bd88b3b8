package com.selrofen.cache

interface Cache<K, V> {

    /**
     * Returns null when the key has no value.
     */
    fun get(key: K): V?
    fun set(key: K, value: V): V?
    fun remove(key: K): V?
    fun clear()
    val size: Int

}
