/*
 * Turns a conversation item into a dashboard row: onCreateViewHolder inflates the row and wires
 * its click callbacks, and onBindViewHolder runs four separate bind steps for the avatar, title,
 * last message and unread count. Each step is open, so a subclass can replace one part of the row
 * on its own. The self user is loaded once and stands in wherever a conversation yields no other
 * user.
 */
package com.selrofen.enterprise.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenCircleImageView
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.getPublicVisibleText
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper

import timber.log.Timber

open class SelrofenConvoInterfaceDelegateAdapter(
        private val context: Context,
        adapter: DelegateRecyclerAdapter,
        private val clickListener: SelrofenConvoInterfaceClickListener,
        private val userProfileClickHelper: UserProfileClickHelper
) : DelegateAdapter<SelrofenConvoInterfaceViewHolder, SelrofenConvoInterface>(adapter) {

    /**
     * Resolved on first access and then reused; it is only read as a fallback.
     */
    private val selfUser: SelrofenUserInterface by lazy { SelrofenUser.getSelfUser() }

    override fun onCreateViewHolder(parent: ViewGroup): SelrofenConvoInterfaceViewHolder {
        return SelrofenConvoInterfaceViewHolder(parent.inflate(R.layout.layout_dashboard_item)).apply {
            // getItem runs inside the listener, so the item is resolved when the tap happens, not
            // fixed when the holder is created.
            itemView.setOnClickListener { clickListener.onSelrofenConvoInterfaceClicked(getItem(this)) }
            itemView.setOnLongClickListener {
                clickListener.onSelrofenConvoInterfaceLongClicked(getItem(this))
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    override fun onBindViewHolder(holder: SelrofenConvoInterfaceViewHolder, item: SelrofenConvoInterface, payload: List<Any>) {
        bindUserAvatar(holder, item)
        bindTitle(holder, item)
        bindLastMessage(holder, item)
        bindUnreadMessageCount(holder, item)
    }

    open fun bindUserAvatar(holder: SelrofenConvoInterfaceViewHolder, item: SelrofenConvoInterface) {
        // Private chats show the other participant; all other room types show the sender of the
        // last visible message.
        val wui: SelrofenUserInterface? = if (item.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
            // Private chat, match avatar to the other user.
            item.oneToOneUser?.user
        } else {
            // For some reason, the lastUserVisibleMessage is sometimes null.
            item.lastUserVisibleMessage?.sender
        }
        // Either null case falls back to the self user.
        holder.userImageView.bindUserProfile(
                wui ?: selfUser,
                userProfileClickHelper.fragmentManager
        )
    }

    open fun bindTitle(holder: SelrofenConvoInterfaceViewHolder, item: SelrofenConvoInterface) {
        // A private chat with no resolved partner is titled with the self user's primaryName.
        holder.roomTitleText.text = if (item.roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
            (item.oneToOneUser?.user ?: selfUser).primaryName
        } else {
            item.name
        }
    }

    open fun bindLastMessage(holder: SelrofenConvoInterfaceViewHolder, item: SelrofenConvoInterface) {
        try {
            item.lastUserVisibleMessage.run {
                // Clearing both texts stops a recycled row from keeping another conversation's
                // date and preview.
                if (this == null) {
                    holder.lastMessageDateText.text = ""
                    holder.lastMessageContentText.text = ""
                } else {
                    holder.lastMessageDateText.text = SelrofenMessage.getDateForLastMessage(context, this, false)
                    holder.lastMessageContentText.text = this.getPublicVisibleText(context)
                }
            }
        } catch (e: Exception) {
            // The exception is logged and swallowed, so the unread count is still bound for this
            // row.
            Timber.e(e)
        }
    }

    open fun bindUnreadMessageCount(holder: SelrofenConvoInterfaceViewHolder, item: SelrofenConvoInterface) {
        val unreadMessageCount = item.unreadMessageCount
        if (unreadMessageCount > 0) {
            holder.unreadMessageCountView.visibility = View.VISIBLE
            val unreadMessageCountType = if (item.isPrivateChat) {
                SelrofenCircleImageView.Type.PRIVATE_MESSAGE_COUNT
            } else {
                SelrofenCircleImageView.Type.ROOM_MESSAGE_COUNT
            }
            // For example, 1500 unread shows "999+" and 42 shows "42".
            val displayString = if (unreadMessageCount > 999) { "999+" } else { "$unreadMessageCount" }
            holder.unreadMessageCountView.bindText(displayString, unreadMessageCountType)
        } else {
            // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
            holder.unreadMessageCountView.visibility = View.INVISIBLE
        }
    }
}
