/*
 * Renders each APIPermissions item as a row. New holders inflate item_api_permission, and binding
 * resolves the item's icon and title resource ids through the stored context.
 */
package com.selrofen.enterprise.api.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.api.ui.APIPermissions

class SelrofenAPIPermissionsDelegateAdapter(
    private val context: Context,
    adapter: SelrofenAPIPermissionsAdapter
) : DelegateAdapter<SelrofenAPIPermissionsViewHolder, APIPermissions>(adapter) {
    override fun onCreateViewHolder(parent: ViewGroup): SelrofenAPIPermissionsViewHolder {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it to the parent; the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_api_permission, parent, false)
        return SelrofenAPIPermissionsViewHolder(view)
    }

    /**
     * The payload is ignored, so every bind reloads both the icon and the title.
     */
    override fun onBindViewHolder(
        holder: SelrofenAPIPermissionsViewHolder,
        item: APIPermissions,
        payload: List<Any>
    ) {
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, item.iconRes))
        holder.name.text = context.getString(item.titleRes)
    }
}
