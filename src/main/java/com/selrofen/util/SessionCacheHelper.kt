package com.selrofen.util

/**
 * Stores, retrieves and clears cached key data.
 */
interface SessionCacheHelper {
    /**
     * Reports whether key data is stored, without reading it back.
     */
    fun areKeysCached(): Boolean
    fun saveCachedKeys(data: ByteArray)
    fun clearCachedKeys()
    fun retrieveCachedKeys(): ByteArray?
}
