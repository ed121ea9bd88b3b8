/*
 * Predicate on (id, file state) pairs that accepts a pair only when the id equals the photo
 * message's metadata guid and the state is Decrypted.
 */
package com.selrofen.enterprise.chat

import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.PhotoMessageModel
import com.selrofen.files.FileState

class ReplyImageFilter(private val message: MessageModel) : (Pair<String, FileState>) -> Boolean {
    override fun invoke(pair: Pair<String, FileState>): Boolean {
        // The cast throws ClassCastException when the message is not a PhotoMessageModel.
        return pair.first == (message as PhotoMessageModel).metaData.guid
                && pair.second == FileState.Decrypted
    }
}
