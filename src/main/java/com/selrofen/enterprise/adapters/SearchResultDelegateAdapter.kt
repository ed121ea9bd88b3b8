/*
 * Creates and binds search result rows. Each row shows the matching user's avatar, a name and an
 * alias, and reports clicks and long clicks to the SearchResultClickListener. Avatar and name
 * binding are open, so subclasses can replace either part.
 */
package com.selrofen.enterprise.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.util.inflate
import com.selrofen.search.SearchResult

/**
 * Provides an adapter that can display a SearchResult
 */
open class SearchResultDelegateAdapter(
        private val context: Context,
        adapter: DelegateRecyclerAdapter,
        private val clickListener: SearchResultClickListener,
        private val userProfileClickHelper: UserProfileClickHelper
    ) : DelegateAdapter<SearchResultViewHolder, SearchResult>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): SearchResultViewHolder {
        val holder = SearchResultViewHolder(parent.inflate(R.layout.item_contact))

        // The result is looked up from the holder's position at click time, so recycled rows
        // report their current result.
        holder.itemView.setOnClickListener {
            clickListener.onSearchResultClicked(getItem(holder))
        }

        holder.itemView.setOnLongClickListener {
            clickListener.onSearchResultLongClicked(getItem(holder))
            true
        }

        return holder
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, item: SearchResult, payload: List<Any>) {
        bindUserAvatar(holder, item)
        bindUserName(holder, item)
    }

    open fun bindUserAvatar(holder: SearchResultViewHolder, item: SearchResult) {
        // The avatar uses the user found by the result's server ID hash, along with the helper's
        // fragment manager.
        val user = SelrofenUser.getUserWithServerIDHash(item.serverIDHash)
        holder.userImageView.bindUserProfile(user, userProfileClickHelper.fragmentManager)
    }

    open fun bindUserName(holder: SearchResultViewHolder, item: SearchResult) {
        // A null username falls back to the alias.
        holder.usernameText.text = item.username ?: item.alias
        holder.aliasText.text = item.alias

        // If both texts match, for example a null username with alias "ab12", the alias is hidden;
        // INVISIBLE keeps its space in the layout.
        if (holder.usernameText.text == holder.aliasText.text) {
            holder.aliasText.visibility = View.INVISIBLE
        } else {
            holder.aliasText.visibility = View.VISIBLE
        }
    }
}
