/*
 * Pairs a saved file's proto with the attachment metadata that a saved-photo row displays and acts
 * on.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.proto.MessageProto

class SavedPhotoModel(
    savedPhoto: MessageProto.MessageBody.File,
    val metaData: AttachmentMetaData
) : SavedFilesModel(savedPhoto)
