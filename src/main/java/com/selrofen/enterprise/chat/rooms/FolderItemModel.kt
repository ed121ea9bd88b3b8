/*
 * Wraps a file-vault folder node as one directory-list row.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.files.FileVaultDirectory

data class FolderItemModel(
    val folder: FileVaultDirectory.Node.Folder
)
