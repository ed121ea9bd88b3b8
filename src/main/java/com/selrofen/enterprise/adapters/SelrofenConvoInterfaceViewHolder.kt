/*
 * Caches the five views that a dashboard conversation row is bound through, so the delegate
 * adapter's bind steps can reach them without repeated lookups.
 */
package com.selrofen.enterprise.adapters

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.customviews.SelrofenCircleImageView
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.pro.R

import android.view.View

open class SelrofenConvoInterfaceViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    /**
     * A missing id makes the cast throw when the holder is constructed, so the inflated layout
     * must provide all five views.
     */
    val userImageView = itemView.findViewById(R.id.userImageView) as SelrofenUserImageView
    val roomTitleText = itemView.findViewById(com.selrofen.enterprise.R.id.roomTitle) as TextView
    val unreadMessageCountView = itemView.findViewById(com.selrofen.enterprise.R.id.messageCount) as SelrofenCircleImageView
    val lastMessageContentText = itemView.findViewById(com.selrofen.enterprise.R.id.lastMessageText) as TextView
    val lastMessageDateText = itemView.findViewById(com.selrofen.enterprise.R.id.lastMessageDate) as TextView
}
