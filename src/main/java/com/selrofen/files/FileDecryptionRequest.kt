/*
 * Bundles the guid, key and output location for decrypting one file; overwrite defaults to false.
 */
package com.selrofen.files

data class FileDecryptionRequest(
    val guid: String,
    val decryptionKey: ByteArray,
    val outputFolder: String,
    val outputFileName: String,
    val overwrite: Boolean = false
)
