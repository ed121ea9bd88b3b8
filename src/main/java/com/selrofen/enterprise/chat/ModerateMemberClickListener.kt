/*
 * Holds the member, conversation, repository and dialog captured at the time it was built, and
 * passes them unchanged to the fragment's static handler when a click happens.
 */
package com.selrofen.enterprise.chat

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenConvoUser

/**
 * Click listener that forwards the captured moderation state to the fragment's handler.
 */
class ModerateMemberClickListener(
    val itemAnchor: View,
    val convoUser: SelrofenConvoUser,
    val convo: SelrofenConvoInterface,
    val convoRepository: ConvoRepository,
    val moderateDialog: AlertDialog,
    val conversationFragment: ConversationFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The clicked view `v` is passed separately from `itemAnchor`, so the handler receives
        // both the anchor for the item and the view that was actually tapped.
        ConversationFragment.onModerateMemberClicked(itemAnchor, convoUser, convo, convoRepository, moderateDialog, conversationFragment, v)
    }
}
