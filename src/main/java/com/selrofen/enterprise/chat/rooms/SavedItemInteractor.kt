/*
 * Declares the callbacks for saved-item rows: opening a URL, showing options for a file, link or
 * photo row given its holder and model, and removing files and links together.
 */
package com.selrofen.enterprise.chat.rooms

import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto

import java.util.ArrayList

interface SavedItemInteractor {
    fun navigateToUrl(url: String)
    fun showFileOptions(holder: SavedFileViewHolder, item: SavedFileModel)
    fun removeSavedFilesAndLinks(savedFiles: ArrayList<MessageProto.MessageBody.File>, savedLinks: ArrayList<LinkProto.Link>)
    fun showLinkOptions(holder: SavedLinkViewHolder, item: SavedLinkModel)
    fun showPhotoOptions(holder: SavedPhotoViewHolder, item: SavedPhotoModel)
}
