/*
 * Shows date separator rows in the message list: the holder is created from the parent and each
 * DateHeader item is handed to the holder's onBindDateHeader.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.view.ViewGroup
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.DateHeader
import com.selrofen.enterprise.messages.viewholder.DateHeaderViewHolder

class DateHeaderAdapter(
    adapter: MessageAdapter
) : DelegateAdapter<DateHeaderViewHolder, DateHeader>(adapter) {
    override fun onCreateViewHolder(parent: ViewGroup): DateHeaderViewHolder =
        DateHeaderViewHolder(parent)

    /**
     * The payload is ignored, so a partial update redraws the header exactly as a full bind does.
     */
    override fun onBindViewHolder(holder: DateHeaderViewHolder, item: DateHeader, payload: List<Any>) {
        holder.onBindDateHeader(item)
    }
}
