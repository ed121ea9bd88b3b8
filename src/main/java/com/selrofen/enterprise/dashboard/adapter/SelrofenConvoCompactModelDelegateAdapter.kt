/*
 * Turns compact conversation models into rows and tells a binding listener which conversation each
 * on-screen row shows. Clicks, long clicks and call taps resolve the item from the holder's
 * position at tap time, not at bind time. Binding hands the shared widgets to
 * SelrofenConvoRowBinder and then updates the holder's boundVGroupID. RowAttachListener clears and
 * restores that id as the row leaves and re-enters the window, so bound and unbound reports follow
 * both the row's conversation and its visibility.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter

/**
 * Shows [SelrofenConvoCompactModel] items as one-line dashboard rows.
 */
class SelrofenConvoCompactModelDelegateAdapter(
    private val context: Context,
    adapter: DelegateRecyclerAdapter,
    val clickListener: SelrofenConvoModelClickListener,
    private val bindingListener: SelrofenConvoViewBindingListener
) : DelegateAdapter<SelrofenConvoCompactModelViewHolder, SelrofenConvoCompactModel>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): SelrofenConvoCompactModelViewHolder {
        val holder = SelrofenConvoCompactModelViewHolder(parent)
        holder.itemView.setOnClickListener {
            // absoluteAdapterPosition is NO_POSITION (-1) while the holder is not tied to an item,
            // so the tap is dropped instead of looking up a missing item.
            if (holder.absoluteAdapterPosition >= 0) clickListener.onSelrofenConvoModelClicked(getItem(holder))
        }
        holder.itemView.setOnLongClickListener {
            if (holder.absoluteAdapterPosition >= 0) clickListener.onSelrofenConvoModelLongClicked(getItem(holder))
            // Returning true consumes the long press even when it was dropped, so no ordinary
            // click fires after it.
            true
        }
        holder.callActionButton.setOnClickListener {
            if (holder.absoluteAdapterPosition >= 0) clickListener.onCallButtonClicked(getItem(holder))
        }
        // One listener for the holder's lifetime; it reads boundVGroupID from the holder, so it
        // follows whatever conversation is bound later.
        holder.itemView.addOnAttachStateChangeListener(RowAttachListener(holder, bindingListener))
        return holder
    }

    override fun onBindViewHolder(holder: SelrofenConvoCompactModelViewHolder, item: SelrofenConvoCompactModel, payload: List<Any>) {
        SelrofenConvoRowBinder.bind(item, holder.userImageView, holder.roomTitleText, holder.lastMessageDate,
            holder.unreadMessagesIcon, holder.unreadMentionsIcon, holder.unacknowledgedErrorMessageAlertBadge,
            holder.callActionButton, holder.botLabel, holder.typingIndicator, holder.messageSendingProgressImage,
            holder.userClassificationTag, holder.userClassificationTagText)
        holder.networkIcon.visibility = if (item.hasOONUsers) View.VISIBLE else View.GONE
        holder.itemView.contentDescription = item.title
        // Only a change of conversation is reported. Rebinding the same vGroupID for a content
        // update sends nothing, while a holder recycled from A to B sends unbound(A) and then
        // bound(B).
        if (holder.boundVGroupID != item.vGroupID) {
            holder.boundVGroupID?.let { bindingListener.onConvoViewUnbound(it) }
            holder.boundVGroupID = item.vGroupID
            bindingListener.onConvoViewBound(item.vGroupID)
        }
    }
}

/**
 * Reports a row's conversation as unbound while the row is off screen and bound again when it
 * returns.
 */
internal class RowAttachListener(
    private val holder: SelrofenConvoModelViewHolder,
    private val bindingListener: SelrofenConvoViewBindingListener
) : View.OnAttachStateChangeListener {
    /**
     * Starts true so the first attach after creation does nothing; the bind has already reported
     * the conversation.
     */
    private var attached = true
    private var detachedVGroupID = holder.boundVGroupID

    override fun onViewAttachedToWindow(v: View) {
        if (!attached) {
            attached = true
            // Restores only if no bind happened while detached; otherwise onBindViewHolder has
            // already reported the new conversation.
            if (holder.boundVGroupID == null) {
                holder.boundVGroupID = detachedVGroupID
                detachedVGroupID?.let { bindingListener.onConvoViewBound(it) }
            }
            detachedVGroupID = null
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        attached = false
        // The holder's id is stashed and cleared, so a rebind while detached sees null and does
        // not report unbound a second time.
        detachedVGroupID = holder.boundVGroupID
        holder.boundVGroupID = null
        detachedVGroupID?.let { bindingListener.onConvoViewUnbound(it) }
    }
}
