/*
 * Base for per-type row delegates that create and bind view holders for a shared
 * DelegateRecyclerAdapter.
 */
package com.selrofen.enterprise.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class DelegateAdapter<ViewHolder: RecyclerView.ViewHolder, Model>(val adapter: DelegateRecyclerAdapter) {

    abstract fun onCreateViewHolder(parent: ViewGroup): ViewHolder

    abstract fun onBindViewHolder(holder: ViewHolder, item: Model, payload: List<Any>)

    fun getItem(viewHolder: ViewHolder): Model {
        // The cast is unchecked, so this relies on the delegate only receiving items of its Model
        // type.
        return adapter.data[viewHolder.absoluteAdapterPosition] as Model
    }
}
