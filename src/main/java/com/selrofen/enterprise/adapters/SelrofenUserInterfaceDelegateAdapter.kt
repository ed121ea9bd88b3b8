/*
 * Binds a user item to a contact row: onCreateViewHolder inflates item_contact and routes taps and
 * long presses to the listener, and onBindViewHolder sets the avatar and then the name and alias.
 * Unlike the conversation adapter, this adapter treats the profile click helper as optional.
 */
package com.selrofen.enterprise.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper

open class SelrofenUserInterfaceDelegateAdapter(
        private val context: Context,
        adapter: DelegateRecyclerAdapter,
        private val clickListener: SelrofenUserInterfaceClickListener,
        private val userProfileClickHelper: UserProfileClickHelper?
) : DelegateAdapter<SelrofenUserInterfaceViewHolder, SelrofenUserInterface>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): SelrofenUserInterfaceViewHolder {
        return SelrofenUserInterfaceViewHolder(parent.inflate(R.layout.item_contact)).apply {
            // getItem resolves the item when the tap happens.
            itemView.setOnClickListener { clickListener.onSelrofenUserInterfaceClicked(getItem(this)) }
            itemView.setOnLongClickListener {
                clickListener.onSelrofenUserInterfaceLongClicked(getItem(this))
                true
            }
        }
    }

    override fun onBindViewHolder(holder: SelrofenUserInterfaceViewHolder, item: SelrofenUserInterface, payload: List<Any>) {
        bindUserAvatar(holder, item)
        bindUserName(holder, item)
    }

    open fun bindUserAvatar(holder: SelrofenUserInterfaceViewHolder, item: SelrofenUserInterface) {
        // A null helper passes a null fragment manager on to the avatar view.
        holder.userImageView.bindUserProfile(
                item,
                userProfileClickHelper?.fragmentManager
        )
    }

    open fun bindUserName(holder: SelrofenUserInterfaceViewHolder, item: SelrofenUserInterface) {
        holder.usernameText.text = item.primaryName
        holder.aliasText.text = item.userAlias
        // The alias is hidden when it equals the name, for example name "sam" with alias "sam";
        // INVISIBLE keeps its space in the row.
        if (holder.usernameText.text == holder.aliasText.text) {
            holder.aliasText.visibility = View.INVISIBLE
        } else {
            holder.aliasText.visibility = View.VISIBLE
        }
    }
}
