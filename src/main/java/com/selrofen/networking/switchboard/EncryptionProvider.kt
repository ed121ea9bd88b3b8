/*
 * Contract for transforming byte arrays through encrypt and decrypt.
 */
package com.selrofen.networking.switchboard

interface EncryptionProvider {
    fun encrypt(data: ByteArray): ByteArray
    fun decrypt(data: ByteArray): ByteArray
}
