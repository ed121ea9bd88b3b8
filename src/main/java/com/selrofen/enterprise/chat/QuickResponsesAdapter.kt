/*
 * Recycler adapter that renders QuickResponsesModel items through a single delegate and passes
 * clicks to the given listener; any other item type makes getViewType throw
 * IllegalArgumentException.
 */
package com.selrofen.enterprise.chat

import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter

class QuickResponsesAdapter(clickListener: QuickResponsesClickListener) : DelegateRecyclerAdapter() {

  companion object {
    private const val VIEW_TYPE_DATA = 1
  }

  init {
    addAdapter(VIEW_TYPE_DATA, QuickResponsesDelegateAdapter(this, clickListener))
  }

  override fun getViewType(item: Any) = when (item) {
    is QuickResponsesModel -> VIEW_TYPE_DATA
    else -> throw IllegalArgumentException("Unknown object: ${item::class.simpleName}")
  }

}
