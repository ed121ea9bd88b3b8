/*
 * Pairs a vault directory file node with its attachment metadata for one listed file.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.files.FileVaultDirectory

class FileItemModel(
    val file: FileVaultDirectory.Node.File,
    val metaData: AttachmentMetaData)
