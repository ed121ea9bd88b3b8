/*
 * Recycler adapter that registers one ServerDelegateAdapter for ServerModel items under a single
 * view type and passes the click listener on. Any other item type makes getViewType throw
 * IllegalArgumentException.
 */
package com.selrofen.enterprise.settings

import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter

class ServerAdapter(clickListener: ServerClickListener) : DelegateRecyclerAdapter() {

    companion object {
        private const val VIEW_TYPE_DATA = 1
    }

    init {
        addAdapter(VIEW_TYPE_DATA, ServerDelegateAdapter(this, clickListener))
    }

    override fun getViewType(item: Any): Int {
        if (item is ServerModel) {
            return VIEW_TYPE_DATA
        }

        throw IllegalArgumentException("Unknown object: ${item::class.simpleName}")
    }
}
