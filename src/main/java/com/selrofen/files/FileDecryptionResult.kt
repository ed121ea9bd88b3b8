/*
 * Reports whether decryption succeeded; the decrypted File defaults to null.
 */
package com.selrofen.files

import java.io.File

data class FileDecryptionResult(
    val success: Boolean,
    val decryptedFile: File? = null
)
