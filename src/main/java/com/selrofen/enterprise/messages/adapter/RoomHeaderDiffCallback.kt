/*
 * Tells DiffUtil how room header items change between list submissions. DiffUtil first matches
 * items by vGroupID, then calls areContentsTheSame for matched pairs, and calls getChangePayload
 * only for pairs whose contents differ.
 */
package com.selrofen.enterprise.messages.adapter

import androidx.recyclerview.widget.DiffUtil
import com.selrofen.enterprise.messages.model.RoomHeaderModel
import com.selrofen.enterprise.messages.model.RoomHeaderPartialUpdates

internal class RoomHeaderDiffCallback : DiffUtil.ItemCallback<RoomHeaderModel>() {

    override fun areItemsTheSame(oldItem: RoomHeaderModel, newItem: RoomHeaderModel): Boolean {
        return oldItem.vGroupID == newItem.vGroupID
    }

    override fun areContentsTheSame(oldItem: RoomHeaderModel, newItem: RoomHeaderModel): Boolean {
        // Relies on RoomHeaderModel's equals, so a difference in a property outside the six
        // checked below still counts as a change but yields a null payload.
        return oldItem == newItem
    }


    override fun getChangePayload(oldItem: RoomHeaderModel, newItem: RoomHeaderModel): Any? {
        // Flags are added in check order; if only ttl and bor differ, the payload is [EXPIRATION,
        // BURN_ON_READ].
        val partialUpdate = mutableListOf<RoomHeaderPartialUpdates>()

        if (oldItem.title != newItem.title) {
            partialUpdate.add(RoomHeaderPartialUpdates.TITLE)
        }

        if (oldItem.description != newItem.description) {
            partialUpdate.add(RoomHeaderPartialUpdates.DESCRIPTION)
        }

        if (oldItem.ttl != newItem.ttl) {
            partialUpdate.add(RoomHeaderPartialUpdates.EXPIRATION)
        }

        if (oldItem.bor !=  newItem.bor) {
            partialUpdate.add(RoomHeaderPartialUpdates.BURN_ON_READ)
        }

        if (oldItem.isMaster != newItem.isMaster) {
            partialUpdate.add(RoomHeaderPartialUpdates.MASTER)
        }

        if (oldItem.onlyMaster != newItem.onlyMaster) {
            partialUpdate.add(RoomHeaderPartialUpdates.ONLY_MASTER)
        }


        // A null payload makes the adapter bind the item with no payloads, which means a full
        // rebind instead of partial updates.
        return if (partialUpdate.isEmpty()) null else partialUpdate
    }
}
