/*
 * Fills one user row of a message's read-receipt detail: the user's picture, name and alias, then
 * date-and-time pairs for when the message was read, sent and attempted. bind handles the user
 * part, then calls the three private timestamp binders in turn. Each binder formats its values and
 * shows or hides its own Group, so a recycled row never keeps a section it no longer needs.
 */
package com.selrofen.enterprise.messages.info

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.getFormattedDate
import com.selrofen.enterprise.util.getShownName
import com.selrofen.enterprise.util.setVisible
import java.util.concurrent.TimeUnit

class MessageReadReceiptUserViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    fun bind(
        user: SelrofenUserInterface?,
        sentTimestamp: Long,
        readTimestamp: Long,
        attemptedSendTimestamp: Long,
        isDelayed: Boolean,
        fragmentManager: FragmentManager? = null
    ) {
        if (user != null) {
            with(itemView) {
                findViewById<Group>(R.id.userInfoGroup).isVisible = true
                findViewById<SelrofenUserImageView>(R.id.userImageView).bindUserProfile(user)
                // showName is used only to decide whether the alias would repeat the visible name,
                // and the name view itself is filled from getShownName. For example, primaryName
                // "" and alias "x" give showName "x", so aliasText is null and the alias view is
                // hidden below.
                val showName = user.primaryName?.takeIf { it.isNotBlank() } ?: user.userAlias
                val aliasText = user.userAlias.takeIf { it != showName && !it.isNullOrBlank() }
                findViewById<TextView>(R.id.userPrimaryNameTextView).text = user.getShownName(context)
                findViewById<TextView>(R.id.userAliasTextView).text = aliasText
                findViewById<TextView>(R.id.userAliasTextView).setVisible(aliasText != null)

                ViewUtil.setupProfileClickListener(
                    fragmentManager,
                    itemView,
                    user
                )
            }

        } else {
            // With no user, only the user info group is hidden; the timestamp sections below are
            // still bound.
            itemView.findViewById<Group>(R.id.userInfoGroup).isVisible = false
        }
        bindReadReceiptTimestamps(readTimestamp)
        bindMessageSentTimestamps(sentTimestamp)
        bindAttemptedSendTimestamps(attemptedSendTimestamp, isDelayed)
    }

    private fun bindReadReceiptTimestamps(readTimestamp: Long) {
        if (readTimestamp > 0) {
            itemView.findViewById<TextView>(R.id.readReceiptDate).text =
                readTimestamp.getFormattedDate(itemView.context, "MM/dd/yy", false)
            itemView.findViewById<TextView>(R.id.readReceiptTimestamp).text =
                SelrofenEnterpriseUtil.formatTimestamp(readTimestamp, TimeUnit.SECONDS, "h:mm a")
            itemView.findViewById<Group>(R.id.readReceiptGroup).isVisible = true
        }
        // Any value of 0 or below, such as the -1 default in MessageStateInfo, hides the read
        // section; the old texts stay in place but out of sight.
        itemView.findViewById<Group>(R.id.readReceiptGroup).isVisible = readTimestamp > 0
    }

    /**
     * Follows the same pattern as the read section; getSentTimestamp in MessageStateViewHolder
     * passes -1 for unsent or already-read messages to hide it.
     */
    private fun bindMessageSentTimestamps(sentTimestamp: Long) {
        if (sentTimestamp > 0) {
            itemView.findViewById<TextView>(R.id.sentDate).text =
                    sentTimestamp.getFormattedDate(itemView.context, "MM/dd/yy", false)
            itemView.findViewById<TextView>(R.id.sentTimestamp).text =
                SelrofenEnterpriseUtil.formatTimestamp(sentTimestamp, TimeUnit.SECONDS, "h:mm a")
        }
        itemView.findViewById<Group>(R.id.messageSentGroup).isVisible = sentTimestamp > 0
    }

    private fun bindAttemptedSendTimestamps(attemptedSendTimestamp: Long, isDelayed: Boolean) {
        // Visibility here follows only isDelayed, not the sign of the timestamp, so the
        // attempted-send texts are rewritten on every delayed bind whatever the value.
        if (isDelayed) {
            itemView.findViewById<TextView>(R.id.attemptedSendDate).text =
                attemptedSendTimestamp.getFormattedDate(itemView.context, "MM/dd/yy", false)
            itemView.findViewById<TextView>(R.id.attemptedSendTimestamp).text =
                SelrofenEnterpriseUtil.formatTimestamp(attemptedSendTimestamp, TimeUnit.SECONDS, "h:mm a")
        }
        itemView.findViewById<Group>(R.id.attemptedSendGroup).isVisible = isDelayed
    }
}
