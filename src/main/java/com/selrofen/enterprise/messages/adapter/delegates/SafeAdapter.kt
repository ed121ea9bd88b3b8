/*
 * Supplies a plain, centred TextView placeholder for items of any type. The text says the item is
 * unsupported and names its class, plus its id for MessageModel items. The view is built in code
 * rather than inflated, and its text is set only on full binds.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.messages.model.MessageModel

class SafeAdapter (
    adapter: DelegateRecyclerAdapter
) : DelegateAdapter<SafeAdapter.SafeViewHolder, Any>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): SafeAdapter.SafeViewHolder {
        return SafeViewHolder(TextView(parent.context).apply {
            // Each fallback view gets its own LayoutParams object.
            val params = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Padding is the screen density truncated to an integer, multiplied by 8 px. For
            // example, a density of 2.625 gives 2 * 8 = 16 px on every side.
            val paddingDp = parent.context.resources.displayMetrics.density.toInt() * 8
            setPadding(paddingDp, paddingDp, paddingDp, paddingDp)
            layoutParams = params
            gravity = Gravity.CENTER
            textAlignment = View.TEXT_ALIGNMENT_CENTER
        })
    }

    override fun onBindViewHolder(holder: SafeAdapter.SafeViewHolder, item: Any, payload: List<Any>) {
        // Partial binds leave the text from the last full bind in place.
        if (payload.isNotEmpty()) return

        if (item is MessageModel) {
            holder.view.text = "This item is currently unsupported\nID: ${item.id} Type: ${item::class.simpleName}"
        } else {
            holder.view.text = "This item is currently unsupported: Type: ${item::class.simpleName}"
        }
    }

    /**
     * As an inner class, it holds a reference to the enclosing SafeAdapter. It exposes the
     * TextView so onBindViewHolder can set the text.
     */
    inner class SafeViewHolder (val view: TextView) : RecyclerView.ViewHolder(view)

}
