/*
 * Recycler adapter for the emoji picker that sends each item to one of two delegates by its
 * runtime type. String items are drawn as headers using the bottom sheet background colour taken
 * from the theme, and Emoji items as emoji cells that report clicks to the given listener.
 */
package com.selrofen.enterprise.emoji

import android.content.Context

import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.adapters.HeaderDelegateAdapter
import com.selrofen.enterprise.util.ContextUtils

internal class EmojiListAdapter(
    context: Context,
    clickListener: EmojiItemClickListener
) : DelegateRecyclerAdapter() {

    companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_EMOJI = 2
    }

    init {
        // Resolved from the current theme attribute, so the header background matches the bottom
        // sheet it is shown in.
        val backgroundColor: Int = ContextUtils.colorForAttribute(context, R.attr.bottom_sheet_background_color)

        this.addAdapter(VIEW_TYPE_HEADER, HeaderDelegateAdapter(
                context = context,
                adapter = this,
                backgroundColor = backgroundColor))
        this.addAdapter(VIEW_TYPE_EMOJI, EmojiDelegateAdapter(
                context = context,
                clickListener = clickListener,
                adapter = this))
    }
    /**
     * Any item that is neither a String nor an Emoji throws IllegalArgumentException naming its
     * class.
     */
    override fun getViewType(item: Any): Int {
        return when (item) {
            is String -> VIEW_TYPE_HEADER
            is Emoji -> VIEW_TYPE_EMOJI
            else -> {
                throw IllegalArgumentException("Invalid item: ${item.javaClass.name}")
            }
        }
    }
}
