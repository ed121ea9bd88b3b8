/*
 * Renders the welcome header at the top of a room's message list: a title, a description built
 * from the room's settings, and a button that opens SecureRoomInfoActivity for the room.
 * onBindViewHolder either binds all three parts or, when payloads are present, rebinds only the
 * parts named by RoomHeaderPartialUpdates values. Each binder therefore has to work on its own,
 * reading only the item.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import com.lanbetro.util.CoreUtils
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.convo.rooms.SecureRoomInfoActivity
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.RoomHeaderModel
import com.selrofen.enterprise.messages.model.RoomHeaderPartialUpdates
import com.selrofen.enterprise.messages.viewholder.RoomHeaderViewHolder
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.inflate

class RoomHeaderAdapter(adapter: MessageAdapter) : DelegateAdapter<RoomHeaderViewHolder, RoomHeaderModel>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): RoomHeaderViewHolder {
        return RoomHeaderViewHolder(parent.inflate(R.layout.layout_room_welcome_header))
    }

    /**
     * An empty payload means a full bind. Otherwise each payload entry must be a List, because the
     * cast below fails for any other payload type.
     */
    override fun onBindViewHolder(holder: RoomHeaderViewHolder, item: RoomHeaderModel, payload: List<Any>) {
        if (payload.isEmpty()) {
            bindTitle(holder, item)
            bindDescription(holder, item)
            bindButton(holder, item)
        } else {
            // Four flags map to bindDescription because the description combines the description,
            // ttl, bor and onlyMaster values. A payload that names two of them rebuilds the text
            // twice, and values with no branch are ignored.
            payload.forEach { updates ->
                (updates as List<*>).forEach {
                    when(it) {
                        RoomHeaderPartialUpdates.TITLE -> bindTitle(holder, item)
                        RoomHeaderPartialUpdates.DESCRIPTION -> bindDescription(holder, item)
                        RoomHeaderPartialUpdates.EXPIRATION -> bindDescription(holder, item)
                        RoomHeaderPartialUpdates.BURN_ON_READ -> bindDescription(holder, item)
                        RoomHeaderPartialUpdates.MASTER -> bindButton(holder, item)
                        RoomHeaderPartialUpdates.ONLY_MASTER -> bindDescription(holder, item)
                    }
                }
            }
        }
    }

    private fun bindTitle(holder: RoomHeaderViewHolder, item: RoomHeaderModel) {
        holder.title.text = holder.itemView.context.getString(R.string.room_welcome_to_format, item.title)
    }

    /**
     * The text is appended in a fixed order: the purpose line (skipped when description is null or
     * empty), the ttl line, the bor line, then the warning when onlyMaster is set.
     */
    private fun bindDescription(holder: RoomHeaderViewHolder, item: RoomHeaderModel) {
        holder.description.text = buildString {
            if (!item.description.isNullOrEmpty()) {
                append(holder.itemView.context.getString(R.string.room_welcome_purpose_format, item.description))
            }
            append(holder.itemView.context.getString(R.string.room_welcome_ttl_format,
                    CoreUtils.formatTTLForLabel(holder.itemView.context, item.ttl, true)))
            // A zero or negative bor selects the off wording. For example, bor = 0 shows the off
            // string, while bor = 30 is passed through formatTTLForLabel.
            if (item.bor <= 0L) {
                append(holder.itemView.context.getString(R.string.room_welcome_bor_format_off))
            } else {
                append(holder.itemView.context.getString(R.string.room_welcome_bor_format,
                        CoreUtils.formatTTLForLabel(holder.itemView.context, item.bor, true)))
            }
            if (item.onlyMaster) {
                append(holder.itemView.context.getString(R.string.room_master_only_warning))
            }
        }

    }

    /**
     * The label depends only on isMaster. Either way, a click opens the same info screen.
     */
    private fun bindButton(holder: RoomHeaderViewHolder, item: RoomHeaderModel) {
        if (item.isMaster) {
            holder.editButton.setText(R.string.room_edit)
        } else if ( !item.isMaster ){
            holder.editButton.setText(R.string.room_view_details)
        }
        with(ViewUtil) {
            holder.editButton.addAccessibilityClass(Button::class)
        }
        // The screen opens only when the view's context is an Activity; otherwise the click does
        // nothing. Any result comes back to that Activity's onActivityResult with request code
        // 100.
        holder.editButton.setOnClickListener {
            (holder.itemView.context as? Activity)?.let {
                val intent = Intent(holder.itemView.context, SecureRoomInfoActivity::class.java).apply {
                    putExtra("vGroupID", item.vGroupID)
                }
                it.startActivityForResult(intent, 100)
            }
        }
    }

}
