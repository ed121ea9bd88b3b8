package com.selrofen.enterprise.chat.rooms

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenUserImageView

/**
 * Inflates the given layout with attachToRoot false, since RecyclerView attaches item views
 * itself.
 */
class SecureRoomMemberViewHolder(parent: ViewGroup, @LayoutRes layout: Int) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {
    /**
     * Each view is looked up on first use and then cached, and userImageView and the labels come
     * from com.selrofen.pro.R ids.
     */
    val userImageView: SelrofenUserImageView by lazy { itemView.findViewById<SelrofenUserImageView>(com.selrofen.pro.R.id.userImageView) }
    val userNameTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.contactUsername) }
    val userAliasTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.contactAlias) }
    val userStatusTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.contactOutOfNetwork) }
    val deleteCheckBox: CheckBox by lazy { itemView.findViewById<CheckBox>(R.id.deleteCheckBox) }
    val botLabel: TextView by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.botLabel) }
    val moderatorLabel: TextView by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.moderatorLabel) }
}
