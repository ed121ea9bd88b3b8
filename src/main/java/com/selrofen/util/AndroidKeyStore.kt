package com.selrofen.util

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import timber.log.Timber

/**
 * AES keys kept in the Android keystore, by alias. Data is encrypted with AES/GCM; the output is
 * the 12-byte IV followed by the ciphertext. Every failure is logged and reported as false or an
 * empty array rather than thrown, so callers can fall back to another store.
 */
open class AndroidKeyStore {

    companion object {
        private const val PROVIDER = "AndroidKeyStore"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val KEY_SIZE = 256
        private const val IV_LENGTH = 12
        private const val TAG_LENGTH_BITS = 128
    }

    private fun keyStore(): KeyStore = KeyStore.getInstance(PROVIDER).apply { load(null) }

    open fun hasKey(alias: String): Boolean = try {
        keyStore().containsAlias(alias)
    } catch (e: Exception) {
        Timber.e(e, "Unable to read the keystore")
        false
    }

    open fun deleteKey(alias: String) {
        try {
            val keyStore = keyStore()
            if (keyStore.containsAlias(alias)) {
                keyStore.deleteEntry(alias)
            }
        } catch (e: Exception) {
            Timber.e(e, "Unable to delete key")
        }
    }

    /**
     * Creates an AES key for encrypting the cached login data under alias.
     */
    open fun createLoginKey(alias: String): Boolean = try {
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
        generator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(KEY_SIZE)
                .build()
        )
        generator.generateKey()
        true
    } catch (e: Exception) {
        Timber.e(e, "Unable to create login key")
        false
    }

    open fun encryptData(alias: String, data: ByteArray): ByteArray = try {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(alias))
        cipher.iv + cipher.doFinal(data)
    } catch (e: Exception) {
        Timber.e(e, "Unable to encrypt data")
        ByteArray(0)
    }

    open fun decryptData(alias: String, data: ByteArray?): ByteArray = try {
        require(data != null && data.size > IV_LENGTH) { "Encrypted data is too short" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(alias), GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH))
        cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH)
    } catch (e: Exception) {
        Timber.e(e, "Unable to decrypt data")
        ByteArray(0)
    }

    private fun secretKey(alias: String): SecretKey =
        (keyStore().getEntry(alias, null) as KeyStore.SecretKeyEntry).secretKey
}
