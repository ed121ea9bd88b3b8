package com.selrofen.enterprise.emoji

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter

/**
 * Binds Emoji items for EmojiListAdapter and forwards taps through EmojiItemClickListener, which
 * has no message context.
 */
internal class EmojiDelegateAdapter(
        private val context: Context,
        private val clickListener: EmojiItemClickListener,
        adapter: EmojiListAdapter)

    : DelegateAdapter<EmojiViewHolder, Emoji>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): EmojiViewHolder {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        return EmojiViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emoji, parent, false))
    }

    /**
     * payload is ignored; every bind resets description, text and click listener in full.
     */
    override fun onBindViewHolder(holder: EmojiViewHolder, item: Emoji, payload: List<Any>) {
        // Use the talkback text for accessibility, falling back to the shortcode and then the emoji itself.
        holder.reaction.contentDescription = item.talkback ?: item.shortCode ?: item.emoji

        // Bind the emoji to the reaction view.
        holder.reaction.text = item.emoji

        // Set the click listener.
        holder.itemView.setOnClickListener { clickListener.onEmojiClicked(item) }
    }
}
