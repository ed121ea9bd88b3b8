/*
 * Animates the chat blocker overlay away and gives the message composer back to the user. As the
 * transition starts, the composer controls reappear, and the shadow is hidden. As it ends, the
 * blocker is removed and the input divider is shown. When the fragment is no longer in an active
 * state at either point, no views are touched. The listener instead sets the fragment's refresh
 * flag and calls `finishedProcessingUpdate()` with no arguments.
 */
package com.selrofen.enterprise.chat

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Transition
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.MessageInputEditText
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.getRoomType

/**
 * `dismissFromButton` selects the ending. When it is true, the input gets focus and the keyboard.
 * When it is false, `finishedProcessingUpdate(true)` runs and then `doneCallback`, which this path
 * is the only one to invoke.
 */
class ChatBlockerHideTransitionListener internal constructor(private val fragment: ConversationFragment, private val guardChatBlock: ConstraintLayout, private val dismissFromButton: Boolean, private val doneCallback: () -> Unit) : Transition.TransitionListener {

    override fun onTransitionStart(transition: Transition) {
        // The fragment must be resumed, added, not detached and not removing before any view is
        // touched, because `requireView` throws once the fragment has no view.
        if (fragment.isResumed && fragment.isAdded && !fragment.isDetached && !fragment.isRemoving) {
            // Two composer layouts exist, and the markdown UI preference decides which set of view
            // ids is made visible again.
            if (PreferenceUtil.enableMarkdownUI(fragment.requireContext())) {
                fragment.requireView().findViewById<MessageInputEditText>(R.id.messageInput).visibility = View.VISIBLE
                fragment.requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.group1).visibility = View.VISIBLE
                // The mentions button is restored only for rooms whose type is not `PRIVATE_CHAT`.
                if (getRoomType(fragment.vGroupID) != SelrofenConvo.RoomType.PRIVATE_CHAT) {
                    fragment.requireView().findViewById<ImageView>(R.id.mentionsButton).visibility = View.VISIBLE
                }
                fragment.requireView().findViewById<View>(R.id.chatBlockShadow).visibility = View.GONE
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.optionsLayout).visibility = View.VISIBLE
                fragment.requireView().findViewById<RelativeLayout>(R.id.contentLayout).visibility = View.VISIBLE
                fragment.requireView().findViewById<RelativeLayout>(R.id.compose_action_buttons).visibility = View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.chatBlockShadow).visibility = View.GONE
            }
        } else {
            // No views are shown here. The fragment is flagged so the blocker state can be redone
            // later, and the update is still reported as finished.
            fragment.guardChatBlockerNeedRefresh = true
            fragment.finishedProcessingUpdate()
        }
    }

    override fun onTransitionEnd(transition: Transition) {
        if (fragment.isResumed && fragment.isAdded && !fragment.isDetached && !fragment.isRemoving) {
            // The blocker is only hidden once the animation ends, so it stays on screen while it
            // animates out.
            guardChatBlock.visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.message_input_divider).visibility = View.VISIBLE
            if (dismissFromButton) {
                fragment.requireView().findViewById<MessageInputEditText>(R.id.messageInput).requestFocus()
                // The cursor is placed after the last character. Null text falls back to position
                // 0.
                fragment.requireView().findViewById<MessageInputEditText>(R.id.messageInput).setSelection(fragment.requireView().findViewById<MessageInputEditText>(R.id.messageInput).text?.length
                    ?: 0)
                // The cast is a safe cast, so a null context or a missing service just skips
                // showing the keyboard.
                val imm = fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(fragment.requireView().findViewById<MessageInputEditText>(R.id.messageInput), InputMethodManager.SHOW_IMPLICIT)
                fragment.finishedProcessingUpdate()
            } else {
                // `doneCallback` runs only after the fragment has been told the update is finished
                // with `true`.
                fragment.finishedProcessingUpdate(true)
                doneCallback()
            }
        } else {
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
