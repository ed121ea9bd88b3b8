/*
 * Generates random 32-byte room keys, steps them forward one generation at a time, and uses them
 * for AES-256-GCM through CryptoEngine. Each generation step replaces the key with an HKDF-SHA512
 * expand of the previous key under the ratchet label. Encryption never uses the room key directly:
 * a second expand under the encryption label produces the cipher key. Encrypt and decrypt derive
 * that cipher key in the same way, so a caller must first ratchet its room key to the generation
 * the data was sealed at.
 */
package com.selrofen.util

import com.selrofen.crypto.Cipher
import com.selrofen.crypto.CipherKey
import com.selrofen.crypto.CipherResult
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.KDFAlgo
import com.selrofen.crypto.KDFMeta
import timber.log.Timber

/**
 * Utility class for Centralised Room State encryption operations.
 */
class CRSEncryptionUtil {

    /**
     * Generate a fresh random room key (32 bytes)
     */
    fun generateNewRoomKey(): ByteArray = CryptoEngine.randomBytes(KDF_EXPAND_OUTPUT_SIZE)

    /**
     * Ratchet the room key forward once for every generation from the current generation
     * up to the new generation.
     */
    fun ratchetRoomKey(
        roomKey: ByteArray,
        currentGeneration: Long,
        newGeneration: Long
    ): ByteArray {
        var ratchetedKey = roomKey
        Timber.d("Ratcheting room key from gen $currentGeneration to $newGeneration")
        // The loop runs newGeneration minus currentGeneration times, so going from generation 3 to
        // 5 expands twice. If newGeneration is not greater than currentGeneration, the input array
        // is returned unchanged.
        for (i in currentGeneration until newGeneration) {
            ratchetedKey = createKDFExpandMeta(ratchetedKey, RATCHET_KEY_INFO)
        }
        return ratchetedKey
    }

    fun encrypt(key: ByteArray, data: ByteArray, aad: ByteArray): ByteArray {
        val cipherKey = cipherKeyFromRoomKey(key)
        // The serialized CipherResult is the format that decrypt parses back with
        // CipherResult.fromBuffer. The same aad bytes must be supplied again to decrypt.
        return CryptoEngine.cipher(data, aad, cipherKey, null).serialize()
    }

    fun decrypt(key: ByteArray, data: ByteArray, aad: ByteArray): ByteArray {
        return CryptoEngine.decipher(
            CipherResult.fromBuffer(data),
            aad,
            cipherKeyFromRoomKey(key),
            false
        )
    }

    /**
     * The salt is null, so each output depends only on the input key and the info label.
     */
    private fun createKDFExpandMeta(key: ByteArray, info: ByteArray): ByteArray {
        val meta = KDFMeta.fromComponents(KDF_EXPAND_ALGO, null, info)
        return CryptoEngine.kdfSaltFull(meta, key, KDF_EXPAND_OUTPUT_SIZE)
    }

    private fun cipherKeyFromRoomKey(roomKey: ByteArray): CipherKey {
        return CipherKey.fromComponents(
            ROOM_KEY_CIPHER, createKDFExpandMeta(roomKey, ENCRYPTION_KEY_INFO)
        )
    }

    companion object {
        internal val ENCRYPTION_KEY_INFO: ByteArray =
            "SelrofenRoomstateEncryptionKey".toByteArray()
        internal val RATCHET_KEY_INFO: ByteArray = "SelrofenRoomstateRatchet".toByteArray()
        internal val ROOM_KEY_CIPHER = Cipher.aes256Gcm()
        /**
         * 32 bytes is both the random room key length and the AES-256 key size.
         */
        internal const val KDF_EXPAND_OUTPUT_SIZE = 32L
        internal val KDF_EXPAND_ALGO = KDFAlgo.hkdfSha512Expand()
    }
}
