/*
 * Forwards a click on a row to the adapter's click listener, passing the item the adapter resolves
 * for this holder.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.view.View

internal class SelrofenConvoExtendedModelClickListener(private val holder: SelrofenConvoExtendedModelViewHolder,
                          private val adapter: SelrofenConvoExtendedModelDelegateAdapter) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.clickListener.onSelrofenConvoModelClicked(adapter.getItem(holder))
    }
}
