/*
 * Draws one action row for a MessageErrorActionType and wires its tap to the matching
 * MessageErrorClickListener callback. bind picks a theme color, tints the icon with it, sets the
 * label and its color, and then installs the click listener, with one branch per action type.
 */
package com.selrofen.enterprise.messages.errors

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil
import kotlinx.android.synthetic.main.item_message_error_action.view.*
import org.jetbrains.anko.textColor

class MessageErrorActionViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {

    /**
     * Each branch sets the icon, text, text color and listener, so a recycled holder keeps nothing
     * from the action it showed before. A new enum value needs its own branch here, or the row
     * would keep its old contents and its old callback.
     */
    fun bind(actionType: MessageErrorActionType, handler: MessageErrorClickListener) {
        when (actionType) {
            MessageErrorActionType.REPORT_ERROR -> {
                val color = ViewUtil.getAttributeColor(itemView.context, R.attr.primary_1)
                itemView.iconImageView.setImageDrawable(ViewUtil.getDrawable(itemView.context, R.drawable.ic_error_outline_white_24dp, color, true))
                itemView.messageTextView.text = itemView.context.getString(R.string.button_report_message_error)
                itemView.messageTextView.textColor = color
                itemView.setOnClickListener {
                    handler.onMessageErrorReportClicked()
                }
            }
            MessageErrorActionType.RESEND_MESSAGE -> {
                val color = ViewUtil.getAttributeColor(itemView.context, R.attr.primary_1)
                itemView.iconImageView.setImageDrawable(ViewUtil.getDrawable(itemView.context, R.drawable.ic_resend_grey, color, true))
                itemView.messageTextView.text = itemView.context.getString(R.string.button_retry)
                itemView.messageTextView.textColor = color
                itemView.setOnClickListener {
                    handler.onMessageErrorResendClicked()
                }
            }
            MessageErrorActionType.DELETE_MESSAGE -> {
                // Delete uses the utility_1 attribute color instead of primary_1, which sets it
                // apart from report and retry.
                val color = ViewUtil.getAttributeColor(itemView.context, R.attr.utility_1)
                itemView.iconImageView.setImageDrawable(ViewUtil.getDrawable(itemView.context, R.drawable.icon_trash, color, true))
                itemView.messageTextView.text = itemView.context.getString(R.string.button_info_delete_message)
                itemView.messageTextView.textColor = color
                itemView.setOnClickListener {
                    handler.onMessageErrorDeleteClicked()
                }
            }
        }
    }

}
