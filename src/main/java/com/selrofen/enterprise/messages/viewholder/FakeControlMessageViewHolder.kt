/*
 * Holds a RecyclerView row, unrelated to MessageViewHolder, whose text and icon views are looked
 * up lazily on first access and then cached.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R

/**
 * The layout defaults to the fake control message layout and is inflated without attaching to the
 * parent, since RecyclerView attaches item views itself.
 */
class FakeControlMessageViewHolder(parent: ViewGroup, layout: Int = R.layout.layout_fake_control_message) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {
    val fakeControlMessageText: TextView by lazy { itemView.findViewById<TextView>(R.id.fakeControlMessageText) }
    val controlMessageIcon: ImageView by lazy<ImageView> { itemView.findViewById(R.id.fakeControlMessageIcon) }
}
