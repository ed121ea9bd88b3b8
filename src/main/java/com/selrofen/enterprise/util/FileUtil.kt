/*
 * Works out a file's extension from its name, falling back to the MIME type when the name yields
 * none.
 */
package com.selrofen.enterprise.util

import android.webkit.MimeTypeMap

object FileUtil {

    @JvmStatic
    fun getFileNameExtension(fileName: String, mimeType: String): String {
        // Takes the text after the last dot: "a.tar.gz" gives "gz", while "README" and "file."
        // both give "".
        var fileExtension =
            if (fileName.isNotEmpty()) fileName.substringAfterLast(delimiter = ".", "") else ""

        if (fileExtension.isEmpty() && mimeType.isNotEmpty()) {
            // An unknown MIME type maps to null, which becomes "".
            fileExtension =
                MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: ""
        }
        return fileExtension
    }
}
