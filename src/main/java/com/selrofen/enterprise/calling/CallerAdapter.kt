/*
 * Sets up a delegate-based recycler adapter whose single registered view type draws Caller items
 * with CallerVideoCellDelegateAdapter.
 */
package com.selrofen.enterprise.calling

import android.content.Context
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter

class CallerAdapter(context: Context) : DelegateRecyclerAdapter() {

    init {
       addAdapter(VIEW_TYPE_CALLER, CallerVideoCellDelegateAdapter(context, this))
    }

    /**
     * Non-Caller items get -1, a type with no registered delegate.
     */
    override fun getViewType(item: Any) =
            if (item is Caller) VIEW_TYPE_CALLER else -1

    companion object {
        private const val VIEW_TYPE_CALLER = 100
    }
}
