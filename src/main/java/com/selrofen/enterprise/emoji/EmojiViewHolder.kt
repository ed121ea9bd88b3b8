/*
 * Holds one emoji grid cell whose root view is itself the TextView showing the reaction.
 */
package com.selrofen.enterprise.emoji

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class EmojiViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    val reaction: TextView = layout as TextView
}
