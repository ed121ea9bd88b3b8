/*
 * Builds a delegate recycler adapter that shows Caller items as list rows through
 * CallerListDelegateAdapter, passing along the listener so rows can report mute clicks.
 */
package com.selrofen.enterprise.calling

import android.content.Context
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter

class CallerListAdapter(context: Context, clickListener: CallerClickListener) : DelegateRecyclerAdapter() {

    init {
        addAdapter(VIEW_TYPE_CALLER, CallerListDelegateAdapter(context, clickListener, this))
    }

    override fun getViewType(item: Any) =
            if (item is Caller) VIEW_TYPE_CALLER else -1

    companion object {
        private const val VIEW_TYPE_CALLER = 100
    }
}
