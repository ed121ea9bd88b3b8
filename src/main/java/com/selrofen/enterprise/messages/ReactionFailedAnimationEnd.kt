/*
 * Restores a reaction view once its failure animation ends. It re-enables the view, resets the
 * reaction text to the primary_1 color, and asks the presenter to refresh the message.
 */
package com.selrofen.enterprise.messages

import android.view.ViewGroup
import android.widget.TextView
import com.selrofen.enterprise.util.ViewUtil
import timber.log.Timber

internal class ReactionFailedAnimationEnd(private val messageID: String,
                                          private val reactionId: String,
                                          private val reactionView: ViewGroup,
                                          private val reactionTextView: TextView,
                                          private val fragment: MessageListFragment<*, *>) : () -> Unit {
    override fun invoke() {
        Timber.d("Ending Message Reaction Fail animation for: $messageID on $reactionId")
        reactionView.isEnabled = true
        // requireActivity throws if the fragment is not attached, so this must run only while it
        // is attached.
        reactionTextView.setTextColor(ViewUtil.getAttributeColor(fragment.requireActivity(), com.selrofen.enterprise.R.attr.primary_1))
        fragment.presenter.refreshMessage(messageID)
    }
}
