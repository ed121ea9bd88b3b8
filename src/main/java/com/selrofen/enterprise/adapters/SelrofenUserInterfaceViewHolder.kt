/*
 * Caches the avatar, name, alias and add-user icon views of a contact row, and hides the header
 * and the icon as soon as the holder is built.
 */
package com.selrofen.enterprise.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.pro.R

open class SelrofenUserInterfaceViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    val userImageView = itemView.findViewById(R.id.userImageView) as SelrofenUserImageView
    val usernameText = itemView.findViewById(com.selrofen.enterprise.R.id.contact_row_username) as TextView
    val aliasText = itemView.findViewById(com.selrofen.enterprise.R.id.contact_row_user_alias) as TextView
    /**
     * Points at the same view that init hides, so it stays GONE until a caller makes it visible.
     */
    val addUserIcon = itemView.findViewById(com.selrofen.enterprise.R.id.add_user_icon) as ImageView

    init {
        // Override config from layout file.
        itemView.findViewById<View>(com.selrofen.enterprise.R.id.headerLayout).visibility = View.GONE
        itemView.findViewById<View>(com.selrofen.enterprise.R.id.add_user_icon).visibility = View.GONE
    }
}
