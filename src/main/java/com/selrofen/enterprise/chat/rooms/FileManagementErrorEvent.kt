/*
 * Pairs a file-vault error with its group id, root-folder flag and optional upload guid; cancel()
 * removes that upload's entry from the presenter's shared uploading-state map.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.files.FileVaultManager

class FileManagementErrorEvent(
    private val error: FileVaultManager.FileManagementError,
    private val vGroupId: String,
    val isRootFolder: Boolean,
    private val fileUploadGuid: String? = null
) {
    fun getError() = error

    fun getFileUploadGuid() = fileUploadGuid

    fun getVGroupId() = vGroupId

    fun cancel() {
        fileUploadGuid?.also {
            // Remove state of uploading item for file upload error
            FileDirectoryPresenter.uploadingItemsStateMap.remove(it)
        }
    }
}
