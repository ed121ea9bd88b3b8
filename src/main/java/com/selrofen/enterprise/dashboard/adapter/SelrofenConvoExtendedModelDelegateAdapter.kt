/*
 * Binds extended conversation models into two-line rows. Row clicks go through separate listener
 * classes, and call taps check the holder's position like the compact rows. Binding shares
 * SelrofenConvoRowBinder and RowAttachListener with the compact rows, so the bound and unbound
 * reports work the same way. Only the preview line is built here.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.content.Context
import android.text.SpannableString
import android.view.ViewGroup
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.markdown.MarkdownRenderer
import timber.log.Timber

/**
 * Shows [SelrofenConvoExtendedModel] items as two-line dashboard rows: the title line and a
 * markdown-rendered preview of the last message.
 */
class SelrofenConvoExtendedModelDelegateAdapter(
    private val context: Context,
    adapter: DelegateRecyclerAdapter,
    val clickListener: SelrofenConvoModelClickListener,
    private val bindingListener: SelrofenConvoViewBindingListener,
    private val markdownRenderer: MarkdownRenderer
) : DelegateAdapter<SelrofenConvoExtendedModelViewHolder, SelrofenConvoExtendedModel>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): SelrofenConvoExtendedModelViewHolder {
        val holder = SelrofenConvoExtendedModelViewHolder(parent)
        // These listeners receive the holder and this adapter rather than an item, because the
        // holder is reused for other conversations.
        holder.itemView.setOnClickListener(SelrofenConvoExtendedModelClickListener(holder, this))
        holder.itemView.setOnLongClickListener(SelrofenConvoExtendedModelLongClickListener(holder, this))
        holder.callActionButton.setOnClickListener {
            if (holder.absoluteAdapterPosition >= 0) clickListener.onCallButtonClicked(getItem(holder))
        }
        holder.itemView.addOnAttachStateChangeListener(RowAttachListener(holder, bindingListener))
        return holder
    }

    override fun onBindViewHolder(holder: SelrofenConvoExtendedModelViewHolder, item: SelrofenConvoExtendedModel, payload: List<Any>) {
        SelrofenConvoRowBinder.bind(item, holder.userImageView, holder.roomTitleText, holder.lastMessageDate,
            holder.unreadMessagesIcon, holder.unreadMentionsIcon, holder.unacknowledgedErrorMessageAlertBadge,
            holder.callActionButton, holder.botLabel, holder.typingIndicator, holder.messageSendingProgressImage,
            holder.userClassificationTag, holder.userClassificationTagText)
        holder.lastMessageText.text = previewText(item)
        holder.itemView.contentDescription = item.title
        // Same reporting as the compact rows: only a change of vGroupID sends unbound for the old
        // conversation and bound for the new one.
        if (holder.boundVGroupID != item.vGroupID) {
            holder.boundVGroupID?.let { bindingListener.onConvoViewUnbound(it) }
            holder.boundVGroupID = item.vGroupID
            bindingListener.onConvoViewBound(item.vGroupID)
        }
    }

    /**
     * The last message's text (or its file/control description); in rooms it is prefixed with the
     * sender's name.
     */
    private fun previewText(item: SelrofenConvoExtendedModel): CharSequence {
        // With no last message the preview is empty, never null.
        val message = item.lastMessage ?: return ""
        val text = try {
            // Tries the cached text, then the file description, then the control-message text,
            // then empty. An exception from any of these getters is logged and gives an empty
            // preview.
            message.cachedText ?: message.fileMessageText ?: message.controlMessageText ?: ""
        } catch (e: Exception) {
            Timber.e(e)
            ""
        }
        // A rendering failure shows the raw text instead of failing the whole bind.
        val rendered: CharSequence = try {
            markdownRenderer.format(SpannableString(text))
        } catch (e: Exception) {
            text
        }
        // In a room, a message from another user whose name is N reading hi shows "N: hi"; in a DM
        // or for the user's own message it shows just "hi". The string template calls toString on
        // the rendered text, so the prefixed form loses its markdown spans.
        return if (item.roomType != SelrofenConvo.RoomType.PRIVATE_CHAT && !item.sender.isSelf) {
            "${item.sender.primaryName}: $rendered"
        } else {
            rendered
        }
    }
}
