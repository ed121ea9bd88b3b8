package com.selrofen.enterprise.chat.mentions

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.enterprise.util.inflate

/**
 * Inflates item_mentions_user for one row in the mention suggestion list.
 */
class UserMentionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_mentions_user)) {

    val usernameText: TextView = itemView.findViewById(R.id.contact_row_username)
    val aliasText: TextView = itemView.findViewById(R.id.contact_row_user_alias)
    /**
     * This id comes from com.selrofen.pro.R rather than the module's own R, so the layout must define
     * it under that package's resources.
     */
    val userImageView: SelrofenUserImageView = itemView.findViewById(com.selrofen.pro.R.id.userImageView)
}
