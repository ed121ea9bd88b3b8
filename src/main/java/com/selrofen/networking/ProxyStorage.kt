/*
 * Stores Long and String values by key; each read takes a fallback for absent keys.
 */
package com.selrofen.networking

interface ProxyStorage {
    fun getLong(key: String, defaultValue: Long): Long
    fun getString(key: String, defaultValue: String?): String?
    fun set(key: String, value: Long)
    fun set(key: String, value: String)
}
