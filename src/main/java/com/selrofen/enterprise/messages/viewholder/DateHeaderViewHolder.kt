/*
 * Binds a date divider row in a list, with an optional unread-message count. The holder inflates
 * its own layout without attaching it to the parent. onBindDateHeader fills in the date, picks
 * colours by header type, and shows or hides the unread label.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.DateHeader
import com.selrofen.enterprise.util.ViewUtil

class DateHeaderViewHolder(parent: ViewGroup, @LayoutRes layout: Int = R.layout.layout_message_date_header_with_unread_count) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {

    /**
     * All three views are nullable, so a layout missing some of these ids still binds, and each
     * safe call on a null view is skipped.
     */
    val unreadMessageTextView: TextView? by lazy { itemView.findViewById<TextView?>(R.id.unreadMessageText) }
    val messageDivider: View? by lazy { itemView.findViewById<View?>(R.id.messageDivider) }
    val messageDate: TextView? by lazy { itemView.findViewById<TextView?>(R.id.messageDateText) }

    fun onBindDateHeader(item: DateHeader) {
        messageDate?.text = item.date
        messageDate?.visibility = View.VISIBLE
        messageDivider?.visibility = View.VISIBLE

        // Message-info headers use the primary theme colours, and other headers use the chat
        // bubble date and divider colours.
        if (item.forMessageInfo) {
            messageDate?.setTextColor(ViewUtil.getAttributeColor(itemView.context, R.attr.primary_1))
            messageDivider?.setBackgroundColor(ViewUtil.getAttributeColor(itemView.context, R.attr.primary_6))
        } else {
            messageDate?.setTextColor(ViewUtil.getAttributeColor(itemView.context, R.attr.chat_bubble_date_text_color))
            messageDivider?.setBackgroundColor(ViewUtil.getAttributeColor(itemView.context, R.attr.chat_bubble_divider_color))
        }

        unreadMessageTextView?.text = itemView.resources.getQuantityString(R.plurals.convo_unread_message_count, item.unreadMessageCount)
        // For example, a count of 3 shows the label, while a count of 0 hides it with GONE even
        // though its text was still set above.
        unreadMessageTextView?.visibility = if (item.unreadMessageCount > 0) View.VISIBLE else View.GONE
    }
}
