/*
 * Holds the input file path and an optional guid; @JvmOverloads lets Java callers omit the guid.
 */
package com.selrofen.files

data class FileEncryptionRequest
@JvmOverloads
constructor(
    val inputFile: String,
    val guid: String? = null
)
