/*
 * Describes local storage for key pairs: the companion holds the SQLite table name, column names
 * and DDL strings, and the interface declares save, lookup, count and expiry operations on those
 * rows. Fallback keys are read separately through getFallbackKey and getAllFallbackKeys.
 */
package com.selrofen.repository

import com.lanbetro.selrofen.SelrofenKeyPair
import io.reactivex.rxjava3.core.Flowable

interface SelrofenKeyPairRepository {

    companion object SelrofenKeyPairSchema_2 {
        const val TABLE = "Selrofen_KeyPair"

        val KEY_identifier = "identifier"
        val KEY_isFallback = "isFallback"
        val KEY_expireTime = "expireTime"
        val KEY_publicKeySecure = "publicKeySecure"
        val KEY_privateKeySecure = "privateKeySecure"

        /**
         * identifier is UNIQUE, so a second row with the same identifier violates the constraint.
         */
        val CREATE_TABLE = "CREATE TABLE $TABLE (" +
                "$KEY_identifier INTEGER UNIQUE, " +
                "$KEY_isFallback INTEGER, " +
                "$KEY_expireTime INTEGER, " +
                "$KEY_publicKeySecure BLOB, " +
                "$KEY_privateKeySecure BLOB);"

        /**
         * The index name is built as TABLE_identifier, giving Selrofen_KeyPair_identifier, and it
         * covers only the identifier column.
         */
        val CREATE_INDEX_IDENTIFIER_EXPIRETIME =
            "CREATE INDEX ${TABLE}_$KEY_identifier ON $TABLE ($KEY_identifier)"
    }

    fun saveKeyPair(keyPair: SelrofenKeyPair): Boolean

    fun getKeyPairWithIdentifier(identifier: Long): SelrofenKeyPair?

    fun getFallbackKey(): SelrofenKeyPair?

    fun getAllFallbackKeys(): List<SelrofenKeyPair>

    fun getAllKeys(): Flowable<SelrofenKeyPair>

    fun getValidKeyPairCount(): Int

    fun deleteExpiredKeyPairs(expirationTime: Long): Int

    /**
     * fallback defaults to false when not given.
     */
    fun expireKeyPairs(identifier: Long, expirationTime: Long, fallback: Boolean = false): Int

}
