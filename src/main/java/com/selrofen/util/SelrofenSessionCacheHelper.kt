/*
 * Stores one byte blob in a fixed file under the app's private files directory, with calls to
 * check for it, write it, read it and delete it.
 */
package com.selrofen.util

import android.content.Context
import java.io.File

class SelrofenSessionCacheHelper(private val context: Context) : SessionCacheHelper {
    override fun areKeysCached(): Boolean = File(context.filesDir, FILE_CACHED_KEYS_KS).exists()

    /**
     * `writeBytes` replaces any earlier contents of the file.
     */
    override fun saveCachedKeys(data: ByteArray) = File(context.filesDir, FILE_CACHED_KEYS_KS).writeBytes(data)

    /**
     * `readBytes` throws if the file is absent, so check `areKeysCached` first.
     */
    override fun retrieveCachedKeys(): ByteArray = File(context.filesDir, FILE_CACHED_KEYS_KS).readBytes()

    override fun clearCachedKeys() {
        context.deleteFile(FILE_CACHED_KEYS_KS)
    }

    companion object {
        private const val FILE_CACHED_KEYS_KS = "ck.wic"
    }
}
