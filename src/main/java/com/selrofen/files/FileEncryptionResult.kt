/*
 * Carries encryption output; every field besides success defaults to an empty value, so a result
 * can be built from success alone.
 */
package com.selrofen.files

data class FileEncryptionResult(
    val success: Boolean,
    val filePath: String = "",
    val guid: String = "",
    val fileHash: String = "",
    val decryptionKey: ByteArray = byteArrayOf()
)
