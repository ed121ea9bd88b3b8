/*
 * Declares the encryption contract: encrypt and decrypt between two Files with a byte-array key,
 * hash an encrypted file, and generate guids and keys.
 */
package com.selrofen.files

import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException

interface FileEncryptor {
    fun encryptFile(decrypted: File, encrypted: File, key: ByteArray): Boolean
    fun decryptFile(encrypted: File, decrypted: File, key: ByteArray): Boolean

    /**
     * Declares both checked exceptions for Java callers, and the hash may be null.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun hashFile(encrypted: File): String?
    fun generateGuid(): String
    fun generateDecryptionKey(): ByteArray
}
