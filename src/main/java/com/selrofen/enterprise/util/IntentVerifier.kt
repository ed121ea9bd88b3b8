package com.selrofen.enterprise.util

import android.content.Context
import android.content.Intent
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.crypto.CryptoEngine
import com.selrofen.utils.Base64Utils
import timber.log.Timber

/**
 * Number of random bytes; 256 bytes encode to a 344-character Base64 string.
 */
private const val INTENT_SIGNATURE_LENGTH = 256L
private const val INTENT_EXTRA_SIGNATURE = "selrofen_signature"
private const val PREF_EXPECTED_SIGNATURE = "pref_intent_current_signature"

/**
 * Signs the supplied [Intent].
 *
 * This function generates a new random signature, stores it in the default shared preferences, and
 * then adds it as an Intent Extra to the supplied [Intent].
 * A later call to [verifyIntent] checks the Intent's signature against the stored one and clears it.
 *
 * @param intent The [Intent] to sign
 */
fun Context.signIntent(intent: Intent) {
    // An empty result is only logged, and the extra is still attached.
    val hash = generateAndStoreHash().also {
        if (it.isEmpty()) {
            Timber.e("Unable to generate hash, Intent may not work")
        }
    }

    intent.putExtra(INTENT_EXTRA_SIGNATURE, hash)
}

/**
 * Verifies the signature of the supplied [Intent]
 *
 * @see [signIntent]
 * @param intent The [Intent] to check
 */
fun Context.verifyIntent(intent: Intent): Boolean {
    val extraSignature = intent.getStringExtra(INTENT_EXTRA_SIGNATURE)
    // A missing or empty extra fails before the stored value is touched, so that value survives
    // for a later valid Intent.
    if (extraSignature.isNullOrEmpty()) {
        Timber.e("No signature set on the Intent")
        return false
    }

    // The stored value is cleared even when the comparison below fails, so each signature verifies
    // at most once.
    val expectedSignature = getAndClearHash()
    if (expectedSignature.isNullOrEmpty()) {
        Timber.e("No expected signature available")
        return false
    }

    // Only one signature is stored at a time; signing a second Intent makes the first one fail.
    return extraSignature == expectedSignature
}

private fun Context.generateAndStoreHash(): String {
    val rawHash = CryptoEngine.randomBytes(INTENT_SIGNATURE_LENGTH)
    val encodedHash = Base64Utils.toBase64String(rawHash)

    // commit() writes synchronously so the value is stored before the signed Intent can be
    // delivered and verified.
    val prefs = SharedPreferencesHelper.getDefaultSharedPreferences(this)
    prefs.edit().putString(PREF_EXPECTED_SIGNATURE, encodedHash)
        .commit()

    return encodedHash
}

private fun Context.getAndClearHash(): String? {
    val prefs = SharedPreferencesHelper.getDefaultSharedPreferences(this)
    val existingHash = prefs.getString(PREF_EXPECTED_SIGNATURE, null)
    // Removal is committed synchronously so a replayed Intent cannot match the same signature.
    prefs.edit().remove(PREF_EXPECTED_SIGNATURE)
        .commit()

    return existingHash
}
