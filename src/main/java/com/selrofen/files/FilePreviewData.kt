/*
 * Holds a file name, guid and size together with a File reference.
 */
package com.selrofen.files

import java.io.File

data class FilePreviewData(
        val fileName: String = "",
        val guid: String = "",
        val fileSize: Long = 0,
        val originalFile: File
)
