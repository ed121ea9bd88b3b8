/*
 * Holds the views of a room history row, inflated from a layout the subclass picks and not
 * attached to the parent, so RecyclerView can attach it itself. Each field below calls
 * findViewById once, on first access, and keeps the result.
 */
package com.selrofen.enterprise.chat.rooms

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenUserImageView

/**
 * Subclasses supply the layout, and every ID looked up below must exist in it.
 */
abstract class RoomHistoryViewHolder(parent: ViewGroup, @LayoutRes layout: Int) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {

    val roomHistoryLayout: RelativeLayout by lazy { itemView.findViewById<RelativeLayout>(com.selrofen.pro.R.id.roomHistoryLayout) }
    val userImageView: SelrofenUserImageView by lazy { itemView.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView) }
    val contactUsername: TextView by lazy { itemView.findViewById<TextView>(R.id.contactUsername) }
    val dateText: TextView by lazy { itemView.findViewById<TextView>(R.id.dateText) }
    val controlMessageText: TextView by lazy { itemView.findViewById<TextView>(R.id.controlMessageText) }
    val controlMessageDetailLayout: RelativeLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.controlMessageDetailLayout) }
}
