/*
 * Forwards a long press on a row to the adapter's listener with the item for this holder,
 * returning true to mark the event consumed.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.view.View

internal class SelrofenConvoExtendedModelLongClickListener(private val holder: SelrofenConvoExtendedModelViewHolder,
                              private val adapter: SelrofenConvoExtendedModelDelegateAdapter) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        adapter.clickListener.onSelrofenConvoModelLongClicked(adapter.getItem(holder))
        return true
    }
}
