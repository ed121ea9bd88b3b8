/*
 * Stores, updates and expires SelrofenKeyPair rows in the "Selrofen_KeyPair" table of a SQLCipher
 * database. Rows become objects through keyPairFromCursor and go back into the table through
 * toContentValues. An expiration time of zero marks a row that is not scheduled to expire.
 * expireKeyPairs stamps a time on older unstamped rows, and deleteExpiredKeyPairs later removes
 * rows whose stamp falls before a cutoff. Each method closes its cursor before it returns or
 * completes.
 */
package com.selrofen.repository

import android.content.ContentValues
import android.database.Cursor
import com.lanbetro.selrofen.SelrofenKeyPair
import com.selrofen.repository.SelrofenKeyPairRepository.SelrofenKeyPairSchema_2.KEY_expireTime
import com.selrofen.repository.SelrofenKeyPairRepository.SelrofenKeyPairSchema_2.KEY_identifier
import com.selrofen.repository.SelrofenKeyPairRepository.SelrofenKeyPairSchema_2.KEY_isFallback
import com.selrofen.repository.SelrofenKeyPairRepository.SelrofenKeyPairSchema_2.KEY_privateKeySecure
import com.selrofen.repository.SelrofenKeyPairRepository.SelrofenKeyPairSchema_2.KEY_publicKeySecure
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import net.zetetic.database.sqlcipher.SQLiteDatabase
import timber.log.Timber

class SelrofenKeyPairRepositoryImpl(private val db: SQLiteDatabase) : SelrofenKeyPairRepository {

    override fun getKeyPairWithIdentifier(identifier: Long): SelrofenKeyPair? {
        Timber.d("Fetching KeyPair with identifier $identifier")
        // All columns are fetched so keyPairFromCursor can read every field; if several rows share
        // the identifier, only the first one the cursor returns is used.
        val cursor = db.query("Selrofen_KeyPair", null, KEY_identifier + " = ?", arrayOf(identifier.toString()), null, null, "$KEY_identifier DESC")
        Timber.d("Found ${cursor.count} keys for identifier $identifier")
        var keyPair: SelrofenKeyPair? = null

        // An empty result logs an error and returns null rather than throwing.
        if (cursor.moveToFirst()) {
            keyPair = keyPairFromCursor(cursor)
            Timber.d("Found KeyPair: $keyPair")
        } else {
            Timber.e("Unable to find keypair $identifier in database")
        }
        cursor.close()
        return keyPair
    }

    override fun getFallbackKey(): SelrofenKeyPair? {
        // Only fallback rows that were never stamped for expiry qualify, and ascending order makes
        // the one with the lowest identifier the current fallback.
        val cursor = db.query("Selrofen_KeyPair", null, "$KEY_isFallback = 1 AND $KEY_expireTime = 0", null, null, null, "$KEY_identifier ASC")
        Timber.d("Found ${cursor.count} fallback KeyPairs")
        var keyPair: SelrofenKeyPair? = null
        if (cursor.moveToFirst()) {
            keyPair = keyPairFromCursor(cursor)
            Timber.d("Current fallback: $keyPair")
        }
        cursor.close()
        return keyPair
    }

    override fun getAllFallbackKeys(): MutableList<SelrofenKeyPair> {
        val keyPairs: MutableList<SelrofenKeyPair> = mutableListOf()
        // Unlike getFallbackKey, this keeps fallback rows that already carry an expiration stamp,
        // so callers get stamped and unstamped ones in ascending identifier order.
        val cursor = db.query("Selrofen_KeyPair", null, "$KEY_isFallback = 1", null, null, null, "$KEY_identifier ASC")
        Timber.d("Found ${cursor.count} fallback KeyPairs")
        if (cursor.moveToFirst()) {
            do {
                keyPairs.add(keyPairFromCursor(cursor))
                // A positive expiration here means the row has been stamped, not that its time has
                // already passed.
                Timber.d("Found ${if (keyPairs.last().expiration > 0) "expired" else "non-expired"} KeyPair: ${keyPairs.last().identifier}")
            } while (cursor.moveToNext())
        }
        cursor.close()
        return keyPairs
    }

    /**
     * The query runs again on each subscription and emits rows newest identifier first; BUFFER
     * holds every emitted pair until a slow subscriber requests it.
     */
    override fun getAllKeys(): Flowable<SelrofenKeyPair> = Flowable.create({

        val cursor = db.query("Selrofen_KeyPair", null, null, null, null, null, "$KEY_identifier DESC")
        Timber.d("Found ${cursor.count} KeyPairs")
        var keyPair: SelrofenKeyPair
        if (cursor.moveToFirst()) {
            do {
                keyPair = keyPairFromCursor(cursor)
                it.onNext(keyPair)
            } while (cursor.moveToNext())
        }
        cursor.close()
        it.onComplete()
    }, BackpressureStrategy.BUFFER)

    override fun getValidKeyPairCount(): Int {
        // Counts non-fallback rows with no expiration stamp, fetching only the identifier column
        // since the pairs themselves are not built.
        val validCursor = this.db.query("Selrofen_KeyPair", arrayOf(KEY_identifier),
                "$KEY_isFallback = 0 AND $KEY_expireTime = 0", null, null, null, null)
        val count = validCursor.count
        validCursor.close()
        Timber.d("Found $count valid keys in the database")
        return count
    }

    override fun saveKeyPair(keyPair: SelrofenKeyPair): Boolean {
        val contentValues = keyPair.toContentValues()
        // Update comes first so an existing identifier keeps its row; for example, saving
        // identifier 7 when no row 7 exists updates nothing and falls through to the insert.
        var didUpdate = db.update("Selrofen_KeyPair",
                contentValues,
                "$KEY_identifier = ?",
                arrayOf(keyPair.identifier.toString())) > 0
        if (!didUpdate) {
            // Try inserting the SelrofenKeyPair into the db if we didn't update
            didUpdate = db.insertWithOnConflict("Selrofen_KeyPair", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > 0
        }
        return didUpdate
    }

    override fun expireKeyPairs(identifier: Long, expirationTime: Long, fallback: Boolean): Int {
        // Only rows of the requested kind with identifiers below the given one are stamped; for
        // identifier 10, unstamped rows 3 and 9 get expirationTime while row 10 itself stays
        // untouched.
        val skippedKeyCursor = db.query("Selrofen_KeyPair", arrayOf(KEY_identifier), "$KEY_isFallback = ${if (fallback) 1 else 0} AND ($KEY_identifier < ?) AND ($KEY_expireTime == 0)", arrayOf(identifier.toString()), null, null, null)
        var count = 0

        while (skippedKeyCursor.moveToNext()) {
            val skippedKey = skippedKeyCursor.getLong(skippedKeyCursor.getColumnIndex(KEY_identifier))
            Timber.d("Marking skipped keypair $skippedKey to expire at $expirationTime")
            val cv = ContentValues()
            cv.put(KEY_expireTime, expirationTime)
            // Each row is updated separately and the affected counts are summed into the returned
            // total.
            count += db.update("Selrofen_KeyPair", cv, "$KEY_identifier = ?", arrayOf(skippedKey.toString()))
        }
        skippedKeyCursor.close()
        Timber.d("Marked $count keys for expiration")
        return count
    }

    override fun deleteExpiredKeyPairs(expirationTime: Long): Int {
        // Rows with a zero stamp are never deleted; with cutoff 1000 and stamps 0, 500 and 1500,
        // only the row stamped 500 is removed.
        val expiredKeyCursor = this.db.query("Selrofen_KeyPair", arrayOf(KEY_identifier), "($KEY_expireTime != 0) AND ($KEY_expireTime < ?)", arrayOf(expirationTime.toString()), null, null, null)
        var count = 0
        while (expiredKeyCursor.moveToNext()) {
            val skippedKey = expiredKeyCursor.getLong(expiredKeyCursor.getColumnIndex(KEY_identifier))
            Timber.d("Deleting expired keypair $skippedKey")
            count += db.delete("Selrofen_KeyPair", "$KEY_identifier = ?", arrayOf(skippedKey.toString()))
        }
        expiredKeyCursor.close()
        Timber.d("Deleted $count expired keys")
        return count
    }

    private fun SelrofenKeyPair.toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put(KEY_identifier, this.identifier)
        cv.put(KEY_expireTime, this.expiration)
        cv.put(KEY_isFallback, this.fallback)
        cv.put(KEY_publicKeySecure, this.publicKeyEncrypted)
        cv.put(KEY_privateKeySecure, this.privateKeyEncrypted)
        Timber.d("Converted KeyPair to ContentValues: $cv")
        return cv
    }

    /**
     * Needs a cursor positioned on a row that includes all five columns, which is why the callers
     * query with a null projection.
     */
    private fun keyPairFromCursor(cursor: Cursor): SelrofenKeyPair {
        val localKeyIdentifier = cursor.getLong(cursor.getColumnIndex(KEY_identifier))
        val expirationTime = cursor.getLong(cursor.getColumnIndex(KEY_expireTime))
        // The fallback flag is read back as an integer, with only 1 counting as true.
        val isFallback = cursor.getInt(cursor.getColumnIndex(KEY_isFallback)) == 1
        val encryptedPublicKey = cursor.getBlob(cursor.getColumnIndex(KEY_publicKeySecure))
        val encryptedPrivateKey = cursor.getBlob(cursor.getColumnIndex(KEY_privateKeySecure))
        return SelrofenKeyPair(localKeyIdentifier, expirationTime, isFallback, encryptedPublicKey, encryptedPrivateKey)
    }

}
