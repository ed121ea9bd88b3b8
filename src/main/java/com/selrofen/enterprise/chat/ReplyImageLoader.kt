/*
 * Reloads the reply preview image through ConversationFragment's static showReplyViewLoadImage
 * each time it is invoked. The pair it receives is not inspected, so any filtering has to happen
 * before this is called.
 */
package com.selrofen.enterprise.chat

import android.widget.ImageView

import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.files.FileState

class ReplyImageLoader(private val imageView: ImageView,
                       private val message: MessageModel,
                       private val fragment: ConversationFragment) : (Pair<String, FileState>) -> Unit {
    override fun invoke(pair: Pair<String, FileState>) {
        ConversationFragment.showReplyViewLoadImage(imageView, message, fragment)
    }
}
