/*
 * Animates the chat blocker overlay in over the message composer. At the start of the transition,
 * only the shadow is shown. At the end, the composer controls and the input divider are hidden,
 * and `finishedProcessingUpdate(true)` is called. This mirrors the hide listener, which restores
 * the same views. If the fragment is not active at either callback, the refresh flag is set
 * instead and `finishedProcessingUpdate()` is called without arguments.
 */
package com.selrofen.enterprise.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.transition.Transition
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.MessageInputEditText
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.getRoomType

/**
 * Needs only the fragment, since it reads the views, the room id and the preferences from it.
 */
class ChatBlockerShowTransitionListener internal constructor(private val fragment: ConversationFragment) : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {
        if (fragment.isResumed && fragment.isAdded && !fragment.isDetached && !fragment.isRemoving) {
            val chatBlockShadow = fragment.requireView().findViewById<View>(R.id.chatBlockShadow)
            // The view is looked up with a safe call, so a missing shadow view leaves nothing to
            // change.
            chatBlockShadow?.visibility = View.VISIBLE
        } else {
            fragment.guardChatBlockerNeedRefresh = true
            fragment.finishedProcessingUpdate()
        }
    }

    override fun onTransitionEnd(transition: Transition) {
        if (fragment.isResumed && fragment.isAdded && !fragment.isDetached && !fragment.isRemoving) {
            // When the animation ends, hide the message input controls
            if (PreferenceUtil.enableMarkdownUI(fragment.requireContext())) {
                fragment.requireView().findViewById<MessageInputEditText>(R.id.messageInput).visibility = View.GONE
                fragment.requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.group1).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.message_input_divider).visibility = View.GONE
                // The mentions button is left alone in private chats, matching the hide listener,
                // which never shows it there.
                if (getRoomType(fragment.vGroupID) != SelrofenConvo.RoomType.PRIVATE_CHAT) {
                    fragment.requireView().findViewById<ImageView>(R.id.mentionsButton).visibility = View.GONE
                }
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.optionsLayout).visibility = View.GONE
                fragment.requireView().findViewById<RelativeLayout>(R.id.contentLayout).visibility = View.GONE
                fragment.requireView().findViewById<RelativeLayout>(R.id.compose_action_buttons).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.message_input_divider).visibility = View.GONE
            }
            // This is reached after either layout branch, once all the controls are hidden.
            fragment.finishedProcessingUpdate(true)
        } else {
            // Any update still pending is reported as finished, and the flag records that the
            // blocker must be refreshed later.
            fragment.guardChatBlockerNeedRefresh = true
            fragment.finishedProcessingUpdate()
        }
    }

    override fun onTransitionCancel(transition: Transition) {
    }

    override fun onTransitionPause(transition: Transition) {
    }

    override fun onTransitionResume(transition: Transition) {
    }
}
