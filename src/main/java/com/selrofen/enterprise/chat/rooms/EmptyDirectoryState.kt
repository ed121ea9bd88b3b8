/*
 * Title, description and upload-button visibility for an empty directory display.
 */
package com.selrofen.enterprise.chat.rooms

data class EmptyDirectoryState(
        val titleText:String,
        val descriptionText:String,
        val showUploadFileButton: Boolean
)
