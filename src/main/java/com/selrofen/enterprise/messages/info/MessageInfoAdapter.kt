/*
 * Extends the chat adapter with message-info rows. init registers one delegate per extra view
 * type, and getViewType sends MessageError, MessageErrorActionType, MessageStateInfo and
 * MessageExpirationInfo items to those delegates. Every other item is left to ChatAdapter.
 */
package com.selrofen.enterprise.messages.info

import android.content.Context
import com.selrofen.enterprise.chat.ChatAdapter
import com.selrofen.enterprise.messages.adapter.MessageExpirationAdapter
import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.files.FileManager
import com.selrofen.markdown.MarkdownRenderer

class MessageInfoAdapter(
    context: Context,
    fileManager: FileManager,
    messageErrorClickListener: MessageErrorClickListener,
    profileClickHelper: UserProfileClickHelper,
    messageInteractor: MessageInteractor,
    markdownRenderer: MarkdownRenderer
) : ChatAdapter(context, messageInteractor, fileManager, markdownRenderer) {

    init {
        // Both error delegates get the click listener passed to the constructor, so callbacks from
        // error rows and error-action rows reach one listener.
        addAdapter(VIEW_TYPE_MESSAGE_ERROR, MessageErrorDelegateAdapter(profileClickHelper, messageErrorClickListener, this))
        addAdapter(VIEW_TYPE_MESSAGE_ERROR_ACTION, MessageErrorActionDelegateAdapter(messageErrorClickListener, this))
        addAdapter(VIEW_TYPE_MESSAGE_STATE, MessageStateDelegateAdapter(profileClickHelper, this))
        addAdapter(VIEW_TYPE_MESSAGE_EXPIRATION_INFO, MessageExpirationAdapter(this))
    }

    override fun getViewType(item: Any): Int {
        return when (item) {
            is MessageError -> VIEW_TYPE_MESSAGE_ERROR
            is MessageErrorActionType -> VIEW_TYPE_MESSAGE_ERROR_ACTION
            is MessageStateInfo -> VIEW_TYPE_MESSAGE_STATE
            is MessageExpirationInfo -> VIEW_TYPE_MESSAGE_EXPIRATION_INFO
            else -> super.getViewType(item)
        }
    }

    companion object {
        /**
         * Each id is paired with exactly one delegate in init and one branch of getViewType, so a
         * new row type needs both.
         */
        private const val VIEW_TYPE_MESSAGE_ERROR = 1000
        private const val VIEW_TYPE_MESSAGE_ERROR_ACTION = 1001
        private const val VIEW_TYPE_MESSAGE_STATE = 1002
        private const val VIEW_TYPE_MESSAGE_EXPIRATION_INFO = 1003

        /**
         * MessageErrorViewHolder uses this for the last-attempt text, so a time renders like 3:05
         * PM.
         */
        const val TIME_PATTERN = "h:mm a"
        const val DATE_PATTERN = "MM/dd/yy"
    }

}
