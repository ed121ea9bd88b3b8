/*
 * Pairs a file's guid with its hash to form a download request.
 */
package com.selrofen.files

data class FileDownloadRequest(
    val guid: String,
    val fileHash: String
)
