/*
 * Supplies the list of API connections, split into sections by header rows. The init block
 * registers two delegate adapters, each under an integer view-type key. getViewType then picks a
 * delegate for each item by its runtime type. Strings go to the header delegate, which draws them
 * with larger text. Connections go to the connection delegate, which receives the auth handler and
 * the click listener passed to this constructor.
 */
package com.selrofen.enterprise.api.ui.adapters

import android.content.Context
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.adapters.HeaderDelegateAdapter
import com.selrofen.enterprise.api.SelrofenAPIAuthHandler
import com.selrofen.enterprise.api.connections.SelrofenAPIConnection

class SelrofenAPIConnectionAdapter(context: Context,
                                authHandler: SelrofenAPIAuthHandler,
                                clickListener: SelrofenAPIConnectionClickListener) : DelegateRecyclerAdapter() {

    /**
     * These keys are handed to addAdapter in init and must match the values getViewType returns.
     */
    companion object {
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_API_CONNECTION = 2
    }

    init {
        // The 21f text size applies only to headers in this list, since the permissions adapter
        // creates its header delegate without a textSize.
        addAdapter(VIEW_TYPE_HEADER, HeaderDelegateAdapter(context, this, textSize = 21f))
        addAdapter(VIEW_TYPE_API_CONNECTION, SelrofenAPIConnectionDelegateAdapter(context, this, authHandler, clickListener))
    }

    /**
     * Plain strings become headers. Any item that is neither a String nor a SelrofenAPIConnection
     * throws, so callers must only submit those two types.
     */
    override fun getViewType(item: Any) = when (item) {
        is String -> VIEW_TYPE_HEADER
        is SelrofenAPIConnection -> VIEW_TYPE_API_CONNECTION
        else -> throw IllegalArgumentException("Invalid item: ${item.javaClass.name}")
    }
}
