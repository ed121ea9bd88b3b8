/*
 * Pairs a saved file with its attachment metadata; equality still ignores the metadata.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.proto.MessageProto

class SavedFileModel(savedFile: MessageProto.MessageBody.File, val metaData: AttachmentMetaData) : SavedFilesModel(savedFile) {
}
