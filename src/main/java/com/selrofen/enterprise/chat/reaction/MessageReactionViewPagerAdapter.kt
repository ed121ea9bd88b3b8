/*
 * Shows one page per reaction, and each page is a vertical list of the users who reacted. Every
 * page holder wraps its own AdvancedRecyclerView and MessageReactionUsersAdapter. All pages share
 * one recycled view pool, so user rows are reused across pages instead of being inflated again.
 * The listener set on this adapter is pushed down to the inner adapter each time a page is bound.
 */
package com.selrofen.enterprise.chat.reaction

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.customviews.AdvancedRecyclerView

class MessageReactionViewPagerAdapter : ListAdapter<MessageReactionPage, MessageReactionViewPagerAdapter.MessageReactionPageViewHolder>(PAGE_DIFF_CALLBACK) {

    var listener: MessageReactionUsersAdapter.ReactionUserListener? = null
    /**
     * There is one pool per pager adapter, and it is handed to every page holder that
     * onCreateViewHolder creates.
     */
    private val pageRecyclerViewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageReactionPageViewHolder {
        return MessageReactionPageViewHolder(parent.context, pageRecyclerViewPool)
    }

    override fun onBindViewHolder(holder: MessageReactionPageViewHolder, position: Int) {
        holder.bindUserList(getItem(position).reactions, listener)
    }

    /**
     * The holder's item view is the list itself rather than an inflated layout.
     */
    inner class MessageReactionPageViewHolder(
        context: Context,
        viewPool: RecyclerView.RecycledViewPool
    ) : RecyclerView.ViewHolder(AdvancedRecyclerView(context).apply {
        /**
         * Fills the page in both directions.
         */
        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
    }) {

        private val recyclerView: RecyclerView = itemView as AdvancedRecyclerView
        // Each page keeps its inner adapter for the holder's lifetime. Rebinding the holder to
        // another page replaces that adapter's list instead of creating a new adapter.
        private val adapter = MessageReactionUsersAdapter()

        init {
            // context here is the constructor parameter, the same one the view was built with.
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.setRecycledViewPool(viewPool)
            recyclerView.adapter = adapter
        }

        fun bindUserList(users: List<MessageReactionItem>, listener: MessageReactionUsersAdapter.ReactionUserListener?) {
            // The listener is set before submitList so that rows bound from the new list pick it
            // up.
            adapter.listener = listener
            adapter.submitList(users)
        }
    }

    companion object {
        private val PAGE_DIFF_CALLBACK =
                object : DiffUtil.ItemCallback<MessageReactionPage>() {
                    override fun areItemsTheSame(oldItem: MessageReactionPage, newItem: MessageReactionPage): Boolean {
                        // Pages match by reaction ID, so a page for the same reaction keeps its
                        // position and holder across updates.
                        return oldItem.reactionID == newItem.reactionID
                    }

                    override fun areContentsTheSame(oldItem: MessageReactionPage, newItem: MessageReactionPage): Boolean {
                        // List equality decides rebinding. A page is rebound only when its user
                        // list differs, and the inner adapter then diffs those users itself.
                        return oldItem.reactions == newItem.reactions
                    }
                }
    }
}
