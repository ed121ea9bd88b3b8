/*
 * Binds the status header and the single user row of a message's info screen from one
 * MessageStateInfo. bind first sets the header icon and title from the read and send states. It
 * then works out which sent timestamp may be shown and hands it, with the first user and the other
 * timestamps, to the nested MessageReadReceiptUserViewHolder inside this item's layout.
 */
package com.selrofen.enterprise.messages.info

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.ReadReceiptStatus
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper

class MessageStateViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    /**
     * Created once per holder from the readReceiptUser child view and reused on every bind.
     */
    private val readReceiptUserViewHolder =
        MessageReadReceiptUserViewHolder(itemView.findViewById(R.id.readReceiptUser))

    fun bind(
        messageStateInfo: MessageStateInfo,
        profileClickHelper: UserProfileClickHelper
    ) {
        bindMessageStatus(messageStateInfo)

        val fm = profileClickHelper.fragmentManager
        val sentTimestamp = getSentTimestamp(messageStateInfo)

        // Only the first user is shown; further entries in users are ignored, and an empty list
        // yields null, which hides the user info group.
        bindUserRow(
            user = messageStateInfo.users.getOrNull(0),
            sentTimestamp = sentTimestamp,
            readReceiptReadTimestamp = messageStateInfo.readReceiptReadTimestamp,
            attemptedSendTimestamp = messageStateInfo.attemptedSendTimestamp,
            isDelayed = messageStateInfo.isDelayed,
            row = readReceiptUserViewHolder,
            fm = fm
        )
    }

    /*
    A sent timestamp is only shown for sent messages that are either delayed,
    or that have a recipient and have not been read yet.
     */
    private fun getSentTimestamp(messageStateInfo: MessageStateInfo): Long {
        // Example: SENT, not delayed, one user and status not READ returns sentTimestamp. The same
        // with status READ, or with no users, returns -1, which hides the sent section. Any state
        // other than SENT, including null, returns -1.
        if (messageStateInfo.messageSendState != SendState.SENT) {
            return -1L
        }
        return if (messageStateInfo.isDelayed) {
            messageStateInfo.sentTimestamp
        } else if (messageStateInfo.users.isNotEmpty() && (messageStateInfo.readReceiptStatus == ReadReceiptStatus.READ)) {
            // If the message has been read already, we won't show the sent timestamp.
            -1L
        } else if (messageStateInfo.users.isEmpty()) {
            -1L
        } else {
            messageStateInfo.sentTimestamp
        }
    }

    private fun bindMessageStatus(messageStateInfo: MessageStateInfo) {
        val context = itemView.context

        // Stops any spinning left from an earlier SENDING or RETRYING bind before the icon is
        // replaced, since the holder may be recycled.
        itemView.findViewById<ImageView>(R.id.readReceiptIcon)?.clearAnimation()

        // A READ status wins over the send state, so the send-state branches below are skipped.
        if (messageStateInfo.readReceiptStatus == ReadReceiptStatus.READ) {
            val drawable = ViewUtil.getDrawable(
                itemView.context,
                R.drawable.read_receipt_read_checkmark,
            )
            itemView.findViewById<ImageView>(R.id.readReceiptIcon).setImageDrawable(drawable)
            itemView.findViewById<TextView>(R.id.readReceiptTitleText).text =
                itemView.context.getString(R.string.read_receipt_message_info_read)
            return
        }

        // For any other send state, including null, the icon and title are left as they were from
        // the previous bind.
        when (messageStateInfo.messageSendState) {
            // Both in-flight states share the sending icon and title, with an endlessly rotating
            // animation.
            SendState.SENDING, SendState.RETRYING -> {
                val drawable = ViewUtil.getDrawable(
                    itemView.context,
                    R.drawable.read_receipt_sending,
                )
                itemView.findViewById<TextView>(R.id.readReceiptTitleText).text = context.getString(R.string.message_info_sending)
                itemView.findViewById<ImageView>(R.id.readReceiptIcon)?.setImageDrawable(drawable)
                itemView.findViewById<ImageView>(R.id.readReceiptIcon)?.startAnimation(
                    AnimationUtils.loadAnimation(
                        itemView.context,
                        R.anim.rotate_indefinitely_icon
                    )
                )
                return
            }
            SendState.SENT -> {
                val drawable = ViewUtil.getDrawable(
                    itemView.context,
                    R.drawable.read_receipt_sent_checkmark,
                )
                itemView.findViewById<ImageView>(R.id.readReceiptIcon).setImageDrawable(drawable)
                // A delayed send takes priority. "Sent to" is used only when there are users and
                // the message is not an inbox one; otherwise the plain sent text is shown.
                itemView.findViewById<TextView>(R.id.readReceiptTitleText).text = when {
                    messageStateInfo.isDelayed -> context.getString(R.string.message_info_send_was_delayed)
                    messageStateInfo.users.isNotEmpty() && !messageStateInfo.inbox -> context.getString(R.string.message_info_sent_to)
                    else -> context.getString(R.string.read_receipt_message_info_sent)
                }
            }
            else -> return
        }
    }

    /**
     * Passes the values straight to row.bind in its parameter order; fm may be null, which bind
     * also accepts as its default.
     */
    private fun bindUserRow(
        user: SelrofenUserInterface?,
        sentTimestamp: Long,
        readReceiptReadTimestamp: Long,
        attemptedSendTimestamp: Long,
        isDelayed: Boolean,
        row: MessageReadReceiptUserViewHolder,
        fm: FragmentManager?
    ) {
        row.bind(
            user,
            sentTimestamp,
            readReceiptReadTimestamp,
            attemptedSendTimestamp,
            isDelayed,
            fm,
        )
    }
}
