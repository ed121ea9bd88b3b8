/*
 * Sets the views shared by compact and extended dashboard rows from one SelrofenConvoModel.
 * Callers pass in their holder's views. Every badge, icon and tag gets an explicit visibility in
 * both branches, and the title and date are always rewritten, so a recycled row never keeps state
 * from the conversation it showed before. Failures in the picture, call-event lookup and color
 * parsing are caught locally, so the rest of the row still binds.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.customviews.SelrofenCircleImageView
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.util.getCallEventId
import com.wang.avi.AVLoadingIndicatorView
import timber.log.Timber

/**
 * Fills the parts both dashboard rows (compact and extended) have in common from a model.
 */
internal object SelrofenConvoRowBinder {

    // Counts above this show as "99+"
    private const val MAX_SHOWN_COUNT = 99

    /**
     * userClassificationTagText may be null; then only the tag's visibility is changed.
     */
    fun bind(
        model: SelrofenConvoModel,
        userImageView: SelrofenUserImageView,
        roomTitleText: TextView,
        lastMessageDate: TextView,
        unreadMessagesIcon: SelrofenCircleImageView,
        unreadMentionsIcon: View,
        alertBadge: View,
        callActionButton: View,
        botLabel: View,
        typingIndicator: AVLoadingIndicatorView,
        messageSendingProgressImage: ImageView,
        userClassificationTag: ConstraintLayout,
        userClassificationTagText: TextView?
    ) {
        val isPrivateChat = model.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT
        roomTitleText.text = model.title

        // A private chat shows the other user's picture; rooms show the room's initial.
        try {
            if (isPrivateChat) {
                userImageView.bindConvoUserProfile(model.sender, model.hasOONUsers)
            } else {
                // A room titled "  design" shows "D". A blank or empty title gives an empty
                // string.
                userImageView.bindText(model.title.trim().take(1).uppercase())
            }
        } catch (e: Exception) {
            // A failure while binding the picture is logged, and the remaining views are still
            // bound.
            Timber.e(e)
        }

        // A null date clears the text rather than leaving the previous row's value.
        lastMessageDate.text = model.updateDate ?: ""

        if (model.unreadMessageCount > 0) {
            unreadMessagesIcon.visibility = View.VISIBLE
            // With MAX_SHOWN_COUNT at 99, a count of 100 shows "99+", while 99 shows "99".
            val count = if (model.unreadMessageCount > MAX_SHOWN_COUNT) "$MAX_SHOWN_COUNT+" else model.unreadMessageCount.toString()
            unreadMessagesIcon.bindText(count,
                if (isPrivateChat) SelrofenCircleImageView.Type.PRIVATE_MESSAGE_COUNT
                else SelrofenCircleImageView.Type.ROOM_MESSAGE_COUNT)
        } else {
            unreadMessagesIcon.visibility = View.GONE
        }

        unreadMentionsIcon.visibility = if (model.unreadMentionCount > 0) View.VISIBLE else View.GONE
        alertBadge.visibility = if (model.unacknowledgedErrorCount > 0) View.VISIBLE else View.GONE
        messageSendingProgressImage.visibility = if (model.isRetryingMessages) View.VISIBLE else View.GONE

        // The call button is offered only while the last message belongs to a call.
        val callEventId = try { model.lastMessage?.getCallEventId() } catch (e: Exception) { null }
        // The id is null when there is no last message, when it carries no call event, or when the
        // lookup throws; each of these hides the button.
        callActionButton.visibility = if (callEventId != null) View.VISIBLE else View.GONE

        // Rooms always hide the bot label; only a private chat's sender can show it.
        botLabel.visibility = if (isPrivateChat && model.sender.isBot) View.VISIBLE else View.GONE

        if (model.showTypingIndicator) {
            typingIndicator.visibility = View.VISIBLE
            typingIndicator.show()
        } else {
            typingIndicator.hide()
            typingIndicator.visibility = View.GONE
        }

        val level = model.lowestSecurityLevel
        // The tag is hidden when the level is null or its label is null or empty.
        if (level?.label.isNullOrEmpty()) {
            userClassificationTag.visibility = View.GONE
        } else {
            userClassificationTag.visibility = View.VISIBLE
            userClassificationTagText?.text = level?.label
            level?.textColor?.let { color ->
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB". An unparseable string
                    // throws IllegalArgumentException, which is logged, and the text keeps its
                    // current color.
                    userClassificationTagText?.setTextColor(Color.parseColor(color))
                } catch (e: IllegalArgumentException) {
                    Timber.w("Unknown classification color $color")
                }
            }
        }
    }
}
