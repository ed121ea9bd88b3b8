/*
 * Supplies the permissions list. Strings become header rows at the header delegate's default text
 * size, and APIPermissions items become permission rows. getViewType picks the delegate by runtime
 * type and throws for any other type.
 */
package com.selrofen.enterprise.api.ui.adapters

import android.content.Context
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.adapters.HeaderDelegateAdapter
import com.selrofen.enterprise.api.ui.APIPermissions

class SelrofenAPIPermissionsAdapter(context: Context) : DelegateRecyclerAdapter() {

    companion object {
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_PERMISSION = 2
    }

    /**
     * These keys must match the values getViewType returns.
     */
    init {
        addAdapter(VIEW_TYPE_HEADER, HeaderDelegateAdapter(context, this))
        addAdapter(VIEW_TYPE_PERMISSION, SelrofenAPIPermissionsDelegateAdapter(context, this))
    }

    override fun getViewType(item: Any) = when (item) {
        is String -> VIEW_TYPE_HEADER
        is APIPermissions -> VIEW_TYPE_PERMISSION
        else -> throw IllegalArgumentException("Invalid item: ${item.javaClass.name}")
    }
}
