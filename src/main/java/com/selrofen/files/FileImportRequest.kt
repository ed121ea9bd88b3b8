/*
 * Describes shared content to import: an empty name or type is read from the URI, and -1 sizes
 * turn off the size limit and preview.
 */
package com.selrofen.files

import android.net.Uri

data class FileImportRequest @JvmOverloads constructor(
        val uri: Uri,
        val fileName: String? = "",
        val mimeType: String? = "",
        val maxFileSize: Long = -1,
        val largeImageAttachmentsMode: LargeImageAttachmentsMode = LargeImageAttachmentsMode.getDefault(),
        val maxAutoDownloadSize: Long = -1,
        val isLargeFileImprovementsEnabled: Boolean = false
)
