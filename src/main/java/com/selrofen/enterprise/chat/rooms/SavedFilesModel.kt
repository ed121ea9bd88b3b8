/*
 * Base for saved-file list items whose equality and hash depend only on the wrapped file, so
 * subclasses holding equal files compare equal whatever extra fields they carry.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.proto.MessageProto

abstract class SavedFilesModel(
        val file: MessageProto.MessageBody.File
) {
    override fun equals(other: Any?): Boolean {
        if(other == null) {
            return false
        }
        if(other !is SavedFilesModel) {
            return false
        }
        if(file != other.file) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return file.hashCode()
    }
}
