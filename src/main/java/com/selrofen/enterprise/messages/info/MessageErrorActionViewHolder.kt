/*
 * Renders one action row for a failed message. bind switches on the action type to set the row's
 * icon, label text, tint and click callback. Report and retry use the theme's primary_1 color,
 * while delete uses utility_1, and one color tints both the icon and the label. Every branch
 * replaces the icon, text, text color and click listener, so a recycled holder keeps nothing from
 * the action it showed before.
 */
package com.selrofen.enterprise.messages.info

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil

class MessageErrorActionViewHolder(
    layout: View
) : RecyclerView.ViewHolder(layout) {

    /**
     * The handler is captured by the row's click lambda, so it stays referenced until the listener
     * is replaced on the next bind.
     */
    fun bind(actionType: MessageErrorActionType, handler: MessageErrorClickListener) {
        when (actionType) {
            MessageErrorActionType.REPORT_ERROR -> {
                // The theme attribute is resolved on each bind from itemView's context, so the
                // color follows the theme the row was inflated with.
                val primary1 = ViewUtil.getAttributeColor(itemView.context, R.attr.primary_1)
                itemView.findViewById<ImageView>(R.id.iconImageView)
                    .setImageDrawable(
                        ViewUtil.getDrawable(
                            itemView.context,
                            R.drawable.ic_error_outline_white_24dp,
                            primary1,
                            true
                        )
                    )
                itemView.findViewById<TextView>(R.id.messageTextView)
                    .text = itemView.context.getString(R.string.button_report_message_error)
                itemView.findViewById<TextView>(R.id.messageTextView).setTextColor(primary1)
                // A tap anywhere on the row fires the callback, and it receives no message or
                // error data.
                itemView.setOnClickListener { handler.onMessageErrorReportClicked() }
            }
            MessageErrorActionType.RESEND_MESSAGE -> {
                val primary1 = ViewUtil.getAttributeColor(itemView.context, R.attr.primary_1)
                itemView.findViewById<ImageView>(R.id.iconImageView)
                    .setImageDrawable(
                        ViewUtil.getDrawable(
                            itemView.context,
                            R.drawable.ic_resend_grey,
                            primary1,
                            true
                        )
                    )
                itemView.findViewById<TextView>(R.id.messageTextView).text =
                    itemView.context.getString(R.string.button_retry)
                itemView.findViewById<TextView>(R.id.messageTextView).setTextColor(primary1)
                itemView.setOnClickListener { handler.onMessageErrorResendClicked() }
            }
            MessageErrorActionType.DELETE_MESSAGE -> {
                // Delete uses utility_1 instead of primary_1, for both the trash icon and the
                // label.
                val utility1 = ViewUtil.getAttributeColor(itemView.context, R.attr.utility_1)
                itemView.findViewById<ImageView>(R.id.iconImageView)
                    .setImageDrawable(
                        ViewUtil.getDrawable(
                            itemView.context,
                            R.drawable.icon_trash,
                            utility1,
                            true
                        )
                    )
                itemView.findViewById<TextView>(R.id.messageTextView)
                    .text =
                    itemView.context.getString(R.string.button_info_delete_message)
                itemView.findViewById<TextView>(R.id.messageTextView)
                    .setTextColor(utility1)
                itemView.setOnClickListener { handler.onMessageErrorDeleteClicked() }
            }
        }
    }
}
