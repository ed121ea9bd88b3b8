/*
 * Describes exporting one file by guid under a name and MIME type; overwrite defaults to off and
 * the notification to on.
 */
package com.selrofen.files

data class FileExportRequest(
    val guid: String,
    val fileName: String,
    val mimeType: String,
    val decryptionKey: ByteArray,
    val outputFolder: String,
    val overwrite: Boolean = false,
    val showNotification: Boolean = true
)
