/*
 * Renders call-event messages in the chat list as bubbles showing caller, status, an optional
 * summary and a state icon, and lets a started call be joined by tapping it. A full bind and a
 * CALL_STATE partial update both go through bindCallInfo, which picks the icon, summary colour and
 * click behaviour from the call state. A tap on a started call reaches handleClick, which opens
 * CallActivity for the item's vGroupID and meetingID.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.calling.CallActivity
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.messages.model.CallMessageModel
import com.selrofen.enterprise.messages.model.CallState
import com.selrofen.enterprise.messages.model.MessagePartialUpdate
import com.selrofen.enterprise.messages.viewholder.CallMessageViewHolder
import com.selrofen.enterprise.util.hide
import com.selrofen.enterprise.util.show
import com.selrofen.enterprise.util.ViewUtil
import timber.log.Timber

class CallMessageAdapter(
        adapter: MessageAdapter,
        val context: Context,
        val messageInteractor: MessageInteractor,
        private val containerLayout: Int = R.layout.layout_message_chat_bubble,
        private val contentLayout: Int = R.layout.layout_message_content_call
) : DelegateAdapter<CallMessageViewHolder, CallMessageModel>(adapter) {
    /**
     * Both summary colours are resolved once from the context's theme attributes when the adapter
     * is built, so each bind reuses them instead of looking them up again.
     */
    private val startedSummaryColor = ViewUtil.getAttributeColor(context, R.attr.colorAccent)
    private val endedSummaryColor = ViewUtil.getAttributeColor(context, R.attr.chat_bubble_call_summary_text_color)

    override fun onCreateViewHolder(parent: ViewGroup): CallMessageViewHolder =
            CallMessageViewHolder(parent, containerLayout, contentLayout)

    override fun onBindViewHolder(holder: CallMessageViewHolder, item: CallMessageModel, payload: List<Any>) {
        // An empty payload means a full bind; otherwise each payload entry is cast to List<*> and
        // scanned for partial-update markers. Only CALL_STATE rebinds, so [[CALL_STATE],
        // [CALL_STATE]] binds twice, while a list holding only other markers changes nothing.
        if (payload.isEmpty()) {
            bindCallInfo(holder, item)
        } else {
            payload.forEach { partialUpdateList ->
                (partialUpdateList as List<*>).forEach { partialUpdate ->
                    if (partialUpdate == MessagePartialUpdate.CALL_STATE) {
                        bindCallInfo(holder, item)
                    }
                }
            }
        }
    }

    private fun bindCallInfo(holder: CallMessageViewHolder, item: CallMessageModel) {
        holder.caller.text = item.metaData.title
        holder.status.text = item.metaData.status
        holder.summary.text = item.metaData.summary
        // A blank summary, including one made only of whitespace, is hidden rather than shown as
        // an empty line.
        if (item.metaData.summary.isBlank()) {
            holder.summary.hide(true)
        } else {
            holder.summary.show()
        }

        // Only a started call is tappable; the ENDED branch removes the listener so a recycled
        // holder that last showed a started call stops opening it.
        when (item.metaData.state) {
            CallState.STARTED -> {
                holder.icon.setImageResource(R.drawable.btn_call)
                holder.summary.setTextColor(startedSummaryColor)
                holder.messageContent.setOnClickListener { handleClick(item) }
            }
            CallState.ENDED -> {
                holder.icon.setImageResource(R.drawable.btn_call_done)
                holder.summary.setTextColor(endedSummaryColor)
                holder.messageContent.setOnClickListener(null)
            }
            else -> {}
        }
    }

    private fun handleClick(item: CallMessageModel) {
        // The state is checked again at tap time; anything but STARTED is logged and no activity
        // is started.
        if (item.metaData.state != CallState.STARTED) {
            Timber.e("Unable to route to call because state is unexpected: ${item.metaData.state.name}")
            return
        }

        // The !! requires a started call to carry a meetingID; a null one throws here.
        context.startActivity(CallActivity.intentForJoinCall(context, item.vGroupID, item.metaData.meetingID!!))
    }
}
