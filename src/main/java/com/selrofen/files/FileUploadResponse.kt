/*
 * Upload outcome holding a success flag and an optional domain string.
 */
package com.selrofen.files

data class FileUploadResponse(
    val success: Boolean,
    val domain: String = ""
)
