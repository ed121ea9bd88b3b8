/*
 * Callback that takes a (guid, file state) pair but ignores it, and reloads the attachment image
 * through TextMessageAdapter.loadImage.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.widget.ImageView
import com.selrofen.enterprise.messages.model.AttachmentMetaData
import com.selrofen.enterprise.messages.viewholder.TextMessageViewHolder
import com.selrofen.files.FileState

class AttachmentReplyImageLoader(
    private val imageView: ImageView,
    private val attachmentMetaData: AttachmentMetaData,
    private val holder: TextMessageViewHolder
) : (Pair<String, FileState>) -> Unit {

    /**
     * The image view, metadata and holder fixed at construction decide what loads, not the pair.
     */
    override fun invoke(pair: Pair<String, FileState>) =
        TextMessageAdapter.loadImage(imageView, attachmentMetaData, holder)
}
