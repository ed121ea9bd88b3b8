/*
 * Renders room control events, such as room creation, leaving, and membership or settings updates,
 * as a notice with an icon and text. On a full bind the icon is chosen first from the message type
 * and then from the control proto's update contents, each tinted with the
 * chat_bubble_control_text_color theme attribute, and the text comes from item.controlMessage.
 * Every bind, full or partial, routes taps to messageInteractor.controlMessageClicked and sets the
 * accessibility action label.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.view.ViewGroup
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.messages.model.ControlMessageModel
import com.selrofen.enterprise.messages.viewholder.ControlMessageViewHolder
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.proto.MessageProto

class ControlMessageAdapter(
    val messageAdapter: MessageAdapter,
    val context: Context,
    private val messageInteractor: MessageInteractor,
    private val contentLayout: Int = R.layout.layout_message_control_new
) : DelegateAdapter<ControlMessageViewHolder, ControlMessageModel>(messageAdapter) {
    override fun onCreateViewHolder(parent: ViewGroup): ControlMessageViewHolder =
        ControlMessageViewHolder(parent, contentLayout)

    override fun onBindViewHolder(holder: ControlMessageViewHolder, item: ControlMessageModel, payload: List<Any>) {
        // Icon and text are set only when the payload is empty; a partial-update bind keeps what
        // is already shown and only reattaches the click listener and accessibility action below.
        if (payload.isEmpty()) {
            val controlProto = item.controlProto

            // Branch order sets precedence: the CREATEROOM and LEAVEROOM message types are decided
            // before the proto's action case is looked at, so for those types the update contents
            // are never read.
            if (item.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_CREATEROOM) {
                val drawable = ViewUtil.getDrawable(
                    context,
                    R.drawable.cog,
                    ViewUtil.getAttributeResID(context, R.attr.chat_bubble_control_text_color)
                )
                // controlMessageIcon is nullable, so a content layout without the icon view skips
                // the icon without error.
                holder.controlMessageIcon?.setImageDrawable(drawable)
            } else if (item.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_LEAVEROOM) {
                val drawable = ViewUtil.getDrawable(
                    context,
                    R.drawable.new_room,
                    ViewUtil.getAttributeResID(context, R.attr.chat_bubble_control_text_color)
                )
                holder.controlMessageIcon?.setImageDrawable(drawable)
            } else if (controlProto.actionCase == MessageProto.MessageBody.Control.ActionCase.UPDATE) {
                val update = controlProto.update
                val changesList = update.changesList

                // Membership changes win over settings changes: an update that adds two members
                // and also changes TITLE gets new_room, not cog, because addedMembersCount 2 > 0
                // is tested first.
                if (update.addedMembersCount > 0) {
                    val drawable = ViewUtil.getDrawable(
                        context,
                        R.drawable.new_room,
                        ViewUtil.getAttributeResID(context, R.attr.chat_bubble_control_text_color)
                    )
                    holder.controlMessageIcon?.setImageDrawable(drawable)
                } else if (update.deletedMembersCount > 0) {
                    val drawable = ViewUtil.getDrawable(
                        context,
                        R.drawable.new_room,
                        ViewUtil.getAttributeResID(context, R.attr.chat_bubble_control_text_color)
                    )
                    holder.controlMessageIcon?.setImageDrawable(drawable)
                } else if (changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.TITLE)
                    || changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.TTL)
                    || changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.BOR)
                    || changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.DESC)
                ) {
                    val drawable = ViewUtil.getDrawable(
                        context,
                        R.drawable.cog,
                        ViewUtil.getAttributeResID(context, R.attr.chat_bubble_control_text_color)
                    )
                    holder.controlMessageIcon?.setImageDrawable(drawable)
                } else if (changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.MASTERS)) {
                    val drawable = ViewUtil.getDrawable(
                        context,
                        R.drawable.new_room,
                        ViewUtil.getAttributeResID(context, R.attr.chat_bubble_control_text_color)
                    )
                    holder.controlMessageIcon?.setImageDrawable(drawable)
                } else if (changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.FILEVAULT)) {
                    val drawable = ViewUtil.getDrawable(
                        context,
                        R.drawable.saved_item,
                        ViewUtil.getAttributeResID(context, R.attr.chat_bubble_control_text_color)
                    )
                    holder.controlMessageIcon?.setImageDrawable(drawable)
                }
            }

            holder.controlMessageText.text = item.controlMessage
        }

        // The listener is attached on every bind, so a recycled holder always reports the item it
        // was bound to most recently.
        holder.messageContent.setOnClickListener {
            messageInteractor.controlMessageClicked(item)
        }

        // with(ViewUtil) puts the replaceAccessibilityAction extension in scope so it can be
        // called on the content view with the localized more-information label.
        with(ViewUtil) { holder.messageContent.replaceAccessibilityAction(
            context.getString(R.string.accessibility_more_information)
        ) }
    }
}
