/*
 * Shows a list mixing header rows and user rows by registering one delegate per view type and
 * routing each item by its model class.
 */
package com.selrofen.enterprise.status

import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter

class UserStatusAdapter(clickListener: UserStatusClickListener) : DelegateRecyclerAdapter() {

    companion object {
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_DATA = 2
    }

    init {
        addAdapter(VIEW_TYPE_HEADER, UserStatusHeaderDelegateAdapter(this))
        addAdapter(VIEW_TYPE_DATA, UserStatusDelegateAdapter(this, clickListener))
    }

    /**
     * Any other item class throws, so the list may hold only these two models.
     */
    override fun getViewType(item: Any): Int {
        return when (item) {
            is UserStatusHeaderModel -> VIEW_TYPE_HEADER
            is UserStatusModel -> VIEW_TYPE_DATA
            else -> throw IllegalArgumentException("Unknown object: ${item::class.simpleName}")
        }
    }
}
