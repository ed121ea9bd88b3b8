/*
 * Binds one message-send error row: a title, an optional description, the last attempt time, up to
 * two member rows and a view-all button. bind fills the views from a MessageError and hands the
 * first two entries of users to the two embedded MessageErrorUserViewHolder rows. It reports
 * view-all clicks to the MessageErrorClickListener, passing the error's inbox flag and its upload
 * error. Dates and times are formatted with the patterns held in MessageInfoAdapter.
 */
package com.selrofen.enterprise.messages.info

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.getFormattedDate
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import java.util.concurrent.TimeUnit

class MessageErrorViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {

    /**
     * The two fixed member rows; a third or later user can be reached only through the view-all
     * button.
     */
    private val errorUser1ViewHolder = MessageErrorUserViewHolder(itemView.findViewById(R.id.errorUser1))
    private val errorUser2ViewHolder = MessageErrorUserViewHolder(itemView.findViewById(R.id.errorUser2))

    fun bind(error: MessageError, profileClickHelper: UserProfileClickHelper, handler: MessageErrorClickListener, isGuestMode: Boolean) {
        itemView.findViewById<TextView>(R.id.errorTitleText).text = error.title
        // A blank description becomes null, so the visibility check below hides the view instead
        // of showing whitespace.
        itemView.findViewById<TextView>(R.id.errorDescriptionText).text = error.description.ifBlank { null }
        itemView.findViewById<TextView>(R.id.errorDescriptionText).setVisible(!itemView.findViewById<TextView>(R.id.errorDescriptionText).text.isNullOrBlank())
        bindLastAttemptTime(error.lastAttemptTime)

        val fragmentManager = profileClickHelper.getFragmentManager()
        bindUserRow(error.users.getOrNull(0), error.convoMods, errorUser1ViewHolder, fragmentManager, isGuestMode)
        bindUserRow(error.users.getOrNull(1), error.convoMods, errorUser2ViewHolder, fragmentManager, isGuestMode)

        itemView.findViewById<TextView>(R.id.viewAllMembersButton).text = itemView.context.getString(R.string.message_view_all_members, error.users.size)
        // Shown only when the two rows cannot hold everyone and there is an upload error to open;
        // with three users the button label carries the count 3.
        itemView.findViewById<TextView>(R.id.viewAllMembersButton).setVisible(error.users.size > 2 && error.uploadError != null)

        itemView.findViewById<TextView>(R.id.viewAllMembersButton).setOnClickListener {
            error.uploadError?.let {
                handler.onMessageErrorViewAllClicked(error.isInbox, it)
            }
        }
    }

    private fun bindLastAttemptTime(lastAttemptTimestamp: Long) {
        // Zero or a negative value means no attempt time is known, so the whole group is hidden;
        // formatTimestamp is told the value is in seconds.
        val hasDate = lastAttemptTimestamp > 0

        if (hasDate) {
            val dateString = lastAttemptTimestamp.getFormattedDate(
                    itemView.context,
                    MessageInfoAdapter.DATE_PATTERN,
                    false)
            itemView.findViewById<TextView>(R.id.lastAttemptDate).text = dateString

            val timeString = SelrofenEnterpriseUtil.formatTimestamp(
                    lastAttemptTimestamp,
                    TimeUnit.SECONDS,
                    MessageInfoAdapter.TIME_PATTERN)
            itemView.findViewById<TextView>(R.id.lastAttemptTimestamp).text = timeString
        }

        itemView.findViewById<Group>(R.id.lastAttemptGroup).visibility = if (hasDate) View.VISIBLE else View.GONE
    }

    private fun bindUserRow(user: SelrofenUserInterface?, convoMods: List<String>, row: MessageErrorUserViewHolder, fm: FragmentManager?, isGuestMode: Boolean) {
        user?.apply {
            row.bind(user, convoMods.contains(user.serverIdHash), fm, isGuestMode)
        }

        // A null user hides its row without rebinding it, so an error with one user shows only the
        // first row.
        row.itemView.setVisible(user != null)
    }
}
