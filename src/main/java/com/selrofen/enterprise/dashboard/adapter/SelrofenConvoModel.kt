package com.selrofen.enterprise.dashboard.adapter

import com.lanbetro.db.SelrofenSecurityLevel
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenFakeControlMessage

/**
 * Row data shared by the compact and extended dashboard rows. Two models are equal when they
 * stand for the same conversation (same vGroupID), so a rebuilt model of an updated convo still
 * finds its old place in the list; content changes are found by [SelrofenConvoModelDiffUtil].
 */
abstract class SelrofenConvoModel(
    open val vGroupID: String,
    open val roomType: SelrofenConvo.RoomType,
    open val title: String,
    open val hasOONUsers: Boolean,
    open val pinned: Boolean,
    open val updateDate: String?,
    open val userCount: Int,
    open val unreadMessageCount: Int,
    open val unreadMentionCount: Int,
    open val unacknowledgedErrorCount: Int,
    open val lastUpdateTimestamp: Long,
    open val lastMessage: SelrofenMessageInterface?,
    open val fakeControlMessage: SelrofenFakeControlMessage?,
    open val users: List<SelrofenConvoUser>,
    open val sender: SelrofenUserInterface,
    open val showTypingIndicator: Boolean = false,
    open val isRetryingMessages: Boolean = false,
    open val hasCrossBoundaryUsers: Boolean = false
) {
    // Not a constructor value: only the rows that show a classification set it.
    open val lowestSecurityLevel: SelrofenSecurityLevel?
        get() = null

    val hasUnreadMessages: Boolean
        get() = unreadMessageCount > 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelrofenConvoModel) return false
        return vGroupID == other.vGroupID
    }

    override fun hashCode(): Int = vGroupID.hashCode()
}
