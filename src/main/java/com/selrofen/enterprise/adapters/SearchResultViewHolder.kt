/*
 * Caches the avatar, username and alias views of one search result row, and hides the row's header
 * and add-user icon as soon as the holder is built.
 */
package com.selrofen.enterprise.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.customviews.SelrofenUserImageView
import com.selrofen.pro.R

open class SearchResultViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    /**
     * Each cast throws during construction if the inflated layout lacks that id.
     */
    val userImageView = itemView.findViewById(R.id.userImageView) as SelrofenUserImageView
    val usernameText = itemView.findViewById(com.selrofen.enterprise.R.id.contact_row_username) as TextView
    val aliasText = itemView.findViewById(com.selrofen.enterprise.R.id.contact_row_user_alias) as TextView

    init {
        // Override config from layout file.
        itemView.findViewById<View>(com.selrofen.enterprise.R.id.headerLayout).visibility = View.GONE
        itemView.findViewById<View>(com.selrofen.enterprise.R.id.add_user_icon).visibility = View.GONE
    }
}
