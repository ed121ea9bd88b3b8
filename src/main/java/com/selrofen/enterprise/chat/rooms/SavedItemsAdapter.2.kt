package com.selrofen.enterprise.chat.rooms

import com.lanbetro.config.SelrofenConfig
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.proto.MessageProto

/**
 * Extension that converts Protobuf objects into SavedFileModels.
 * Images no larger than the auto-download size limit become photo models, everything else
 * becomes a file model.
 * @return A list of SavedFileModels.
 */
fun List<MessageProto.MessageBody.File>.toSavedFilesModels(): List<SavedFilesModel> {
    // The output keeps the input order and size, so an empty list gives an empty list.
    return this.map { file ->
        val isPhoto = file.fileMetadata.mimetype.startsWith("image") &&
                file.fileMetadata.size <= SelrofenConfig.getMaxAutoDownloadSize()
        // A photo needs both an image mimetype and a size at or under the limit; a large image
        // becomes a file model.
        if (isPhoto) {
            SavedPhotoModel(file, AttachmentMetaData(file.fileMetadata, file.imageMetadata))
        } else {
            SavedFileModel(file, AttachmentMetaData(file.fileMetadata))
        }
    }
}
