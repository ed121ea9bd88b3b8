/*
 * Listens to a reaction-removal animation. Whether the animation ends or is canceled, it
 * re-enables the reaction view and asks the presenter to refresh the message.
 */
package com.selrofen.enterprise.messages

import android.animation.Animator
import android.view.ViewGroup
import timber.log.Timber

internal class ReactionRemovedAnimatorListener(private val messageID: String,
                                               private val reactionId: String,
                                               private val reactionView: ViewGroup,
                                               private val fragment: MessageListFragment<*, *>): Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        Timber.d("Ending Message Reaction Removed animation for: $messageID on $reactionId")
        reactionView.isEnabled = true
        fragment.presenter.refreshMessage(messageID)
    }

    override fun onAnimationRepeat(animation: Animator) {}

    /**
     * Cancel repeats the end handling so the view is not left disabled when the animation is
     * interrupted. Android also calls onAnimationEnd after a cancel, so the refresh may run twice.
     */
    override fun onAnimationCancel(animation: Animator) {
        Timber.d("Canceling Message Reaction Removed animation for: $messageID on $reactionId")
        reactionView.isEnabled = true
        fragment.presenter.refreshMessage(messageID)
    }

    override fun onAnimationStart(animation: Animator) {}
}
