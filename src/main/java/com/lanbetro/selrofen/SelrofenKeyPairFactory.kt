/*
 * Declares the lifecycle of encryption key pairs: checking and listing fallback keys, finding keys
 * by identifier, consuming them after decryption, rotating in new batches, then expiring and
 * deleting old ones. The companion holds one-day expiration lengths in seconds and nullable
 * overrides that take precedence when set.
 */
package com.lanbetro.selrofen

import java.util.concurrent.TimeUnit

import timber.log.Timber

interface SelrofenKeyPairFactory {
    fun checkFallbackExistence()
    fun getActiveFallbackKeys(): List<SelrofenKeyPair>
    fun retrieveKeyPair(identifier: Long): SelrofenKeyPair?
    fun consumeKeyPair(keyPair: SelrofenKeyPair, sawDecryptionError: Boolean = false)
    /**
     * A count of 0 makes the implementation rotate 20 keys, or skip rotation when no fallback
     * rotation is needed and more than one valid key remains; counts above 100 are capped.
     */
    fun rotateKeyPairs(count: Int, forceRotateFallbackKey: Boolean = false)
    fun expireOldKeys()
    fun deleteExpiredKeys()

    companion object {
        // One day converts to 86,400 seconds; the skipped-key default below has the same value.
        private val KEY_EXPIRATION_TIME_NORMAL_SECONDS = TimeUnit.DAYS.toSeconds(1)
        private val KEY_EXPIRATION_TIME_SKIPPED_SECONDS = TimeUnit.DAYS.toSeconds(1)
        val KEY_EXPIRATION_TIME_NORMAL: Long
            get() {
                return KEY_EXPIRATION_TIME_NORMAL_SECONDS
            }
        // Null means no override. SelrofenKeyPairFactoryImpl reads this on every use, so a change
        // applies to the next key consumed or expired without a restart.
        var keyExpirationTimeNormal: Long? = null
            set(value) {
                field = value
                Timber.w("Updated normal key expiration override to $field")
            }
        val KEY_EXPIRATION_TIME_SKIPPED: Long
            get() {
                return KEY_EXPIRATION_TIME_SKIPPED_SECONDS
            }
        var keyExpirationTimeSkipped: Long? = null
            set(value) {
                field = value
                Timber.w("Updated skipped key expiration override to $field")
            }
        const val DEFAULT_KEY_ID = 100_000L
    }
}
