/*
 * Feeds a list of emoji/user pairs into reaction-user rows and hands every bound row the adapter's
 * current listener. Submitted lists are diffed by each user's server id hash.
 */
package com.selrofen.enterprise.chat.reaction

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.lanbetro.interfaces.SelrofenUserInterface

class MessageReactionUsersAdapter: ListAdapter<MessageReactionItem, MessageReactionUserViewHolder>(USER_DIFF_CALLBACK) {

    /**
     * This is read at bind time, so set it before submitting a list. Rows that are already bound
     * keep the old listener until they are rebound.
     */
    var listener: ReactionUserListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageReactionUserViewHolder = MessageReactionUserViewHolder(parent)
    override fun onBindViewHolder(holder: MessageReactionUserViewHolder, position: Int) {
        // Destructures the item into its first two components, which are passed on as emoji and
        // user.
        val (emoji, user) = getItem(position)
        holder.bindUser(emoji, user, listener)
    }

    companion object {
        val USER_DIFF_CALLBACK: DiffUtil.ItemCallback<MessageReactionItem> =
            object : DiffUtil.ItemCallback<MessageReactionItem>() {
                override fun areItemsTheSame(oldItem: MessageReactionItem, newItem: MessageReactionItem): Boolean {
                    // Identity rests on the user alone, so two items for the same user count as
                    // the same row.
                    return oldItem.user.serverIdHash == newItem.user.serverIdHash
                }

                override fun areContentsTheSame(oldItem: MessageReactionItem, newItem: MessageReactionItem): Boolean {
                    // Always returns false, so every item that survives a diff is rebound,
                    // refreshing row content and listener on each submitList.
                    return false
                }
            }
    }

    interface ReactionUserListener {
        fun onUserClicked(user: SelrofenUserInterface)
        fun onSelfUserDeleteClicked(reactionId: String)
    }
}
