/*
 * Reuses the base user-row binding and then shows a close icon on every row, marking each blocked
 * user.
 */
package com.selrofen.enterprise.adapters

import android.content.Context
import android.view.View
import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.ViewUtil

/**
 * Displays the blocked users list.
 */
open class BlockedUsersDelegateAdapter(
        private val context: Context,
        adapter: DelegateRecyclerAdapter,
        clickListener: SelrofenUserInterfaceClickListener
) : SelrofenUserInterfaceDelegateAdapter(context, adapter, clickListener, null) {

    /**
     * The base binding runs first, so the icon set below is applied on top of it.
     */
    override fun onBindViewHolder(holder: SelrofenUserInterfaceViewHolder, item: SelrofenUserInterface, payload: List<Any>) {
        super.onBindViewHolder(holder, item, payload)
        bindAddUserIcon(holder)
    }

    private fun bindAddUserIcon(holder: SelrofenUserInterfaceViewHolder) {
        holder.addUserIcon.setImageDrawable(ViewUtil.getDrawable(context,
                R.drawable.ic_close,
                ViewUtil.getAttributeResID(context, R.attr.primary_5)))
        // Visibility is set on each bind, so a reused holder shows the icon whatever state it had
        // before.
        holder.addUserIcon.visibility = View.VISIBLE
    }
}
