/*
 * Extends ChatAdapter so one list can also hold error rows and action rows. init registers one
 * delegate for each extra view type. getViewType sends MessageError items and
 * MessageErrorActionType items to those delegates and leaves every other item to ChatAdapter's own
 * mapping.
 */
package com.selrofen.enterprise.messages.errors

import android.content.Context
import com.selrofen.enterprise.chat.ChatAdapter
import com.selrofen.enterprise.messages.EmptyMessageInteractor
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.files.FileManager

class MessageErrorAdapter(context: Context,
                          fileManager: FileManager,
                          messageErrorClickListener: MessageErrorClickListener,
                          profileClickHelper: UserProfileClickHelper) :
        ChatAdapter(context, EmptyMessageInteractor(), fileManager) {

    companion object {
        private const val VIEW_TYPE_MESSAGE_ERROR = 1000
        private const val VIEW_TYPE_MESSAGE_ERROR_ACTION = 1001
    }

    /**
     * Each constant is used both to register a delegate here and as the type getViewType returns,
     * so the two places must stay in step.
     */
    init {
        addAdapter(VIEW_TYPE_MESSAGE_ERROR, MessageErrorDelegateAdapter(profileClickHelper, messageErrorClickListener, this))
        addAdapter(VIEW_TYPE_MESSAGE_ERROR_ACTION, MessageErrorActionDelegateAdapter(messageErrorClickListener, this))
    }

    override fun getViewType(item: Any): Int {
        return when (item) {
            is MessageError -> VIEW_TYPE_MESSAGE_ERROR
            is MessageErrorActionType -> VIEW_TYPE_MESSAGE_ERROR_ACTION
            else -> super.getViewType(item)
        }
    }

}
