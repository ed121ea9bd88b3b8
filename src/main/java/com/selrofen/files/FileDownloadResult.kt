/*
 * Reports a download's success flag together with the guid it concerns.
 */
package com.selrofen.files

data class FileDownloadResult(
    val success: Boolean,
    val guid: String
)
