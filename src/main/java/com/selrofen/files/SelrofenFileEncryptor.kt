/*
 * Implements FileEncryptor by forwarding encryption, decryption and key generation to the
 * same-named class in com.lanbetro.selrofen, passing files as absolute path strings. Hashing and
 * GUID creation are done here.
 */
package com.selrofen.files

import com.selrofen.util.hash
import com.selrofen.utils.HexUtils
import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.UUID

class SelrofenFileEncryptor: FileEncryptor {

    override fun encryptFile(decrypted: File, encrypted: File, key: ByteArray): Boolean {
        // The library's Boolean result is returned unchanged; decryptFile does the same.
        return com.lanbetro.selrofen.SelrofenFileEncryptor.encryptFile(decrypted.absolutePath, encrypted.absolutePath, key)
    }

    override fun decryptFile(encrypted: File, decrypted: File, key: ByteArray): Boolean {
        return com.lanbetro.selrofen.SelrofenFileEncryptor.decryptFile(encrypted.absolutePath, decrypted.absolutePath, key)
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun hashFile(encrypted: File): String {
        // The SHA-512 digest is rendered as hex; IO and missing-algorithm errors propagate to the
        // caller.
        return HexUtils.toHexString(encrypted.hash("SHA-512"))
    }

    override fun generateGuid(): String {
        // A random version 4 UUID, so the guid does not depend on file content.
        return UUID.randomUUID().toString()
    }

    override fun generateDecryptionKey(): ByteArray {
        return com.lanbetro.selrofen.SelrofenFileEncryptor.generateRandomKey()
    }

}
