/*
 * Shows quick-response models as rows and reports taps. Each holder gets one click listener when
 * created, and binding only sets the text, ignoring the payload.
 */
package com.selrofen.enterprise.chat

import android.view.ViewGroup
import com.selrofen.enterprise.adapters.DelegateAdapter

internal class QuickResponsesDelegateAdapter(
    adapter: QuickResponsesAdapter,
    private val clickListener: QuickResponsesClickListener
) : DelegateAdapter<QuickResponsesViewHolder, QuickResponsesModel>(adapter) {

    override fun onBindViewHolder(holder: QuickResponsesViewHolder, item: QuickResponsesModel, payload: List<Any>) {
        holder.quickResponseText.text = item.text
    }

    override fun onCreateViewHolder(parent: ViewGroup): QuickResponsesViewHolder {
        val viewHolder = QuickResponsesViewHolder(parent)
        viewHolder.itemView.setOnClickListener {
            // The item is looked up when the tap happens, not when the listener is attached, so a
            // recycled holder reports the model it currently shows.
            clickListener.onQuickResponseClicked(getItem(viewHolder))
        }
        return viewHolder
    }
}
