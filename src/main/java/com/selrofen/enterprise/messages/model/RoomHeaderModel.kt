/*
 * Holds a room header's values, comparing all seven fields for equality while hashing only
 * vGroupID.
 */
package com.selrofen.enterprise.messages.model

class RoomHeaderModel(
    val vGroupID: String,
    val title: String,
    val description: String?,
    val ttl: Long,
    val bor: Long,
    val isMaster: Boolean,
    val onlyMaster: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoomHeaderModel) return false

        if (vGroupID != other.vGroupID) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (ttl != other.ttl) return false
        if (bor != other.bor) return false
        if (isMaster != other.isMaster) return false
        return onlyMaster == other.onlyMaster
    }

    /**
     * Equal models always share vGroupID, so this hash agrees with equals; headers of one group
     * that differ elsewhere share a hash but still compare unequal.
     */
    override fun hashCode(): Int {
        return vGroupID.hashCode()
    }

}
