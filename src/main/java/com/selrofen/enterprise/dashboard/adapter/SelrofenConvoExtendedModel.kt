/*
 * Extends the dashboard's conversation model with one extra field, the mentions found in the last
 * message. Every other constructor value overrides a base property, and all but
 * lowestSecurityLevel are also forwarded to the SelrofenConvoModel constructor.
 */
package com.selrofen.enterprise.dashboard.adapter

import com.lanbetro.db.SelrofenSecurityLevel
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenFakeControlMessage
import com.selrofen.enterprise.messages.model.Mention

/**
 * lowestSecurityLevel, lastMessageMentions and showTypingIndicator have defaults, so callers may
 * omit them; copy() still returns this class and keeps lastMessageMentions unless it is replaced.
 */
data class SelrofenConvoExtendedModel(
        override val vGroupID: String,
        override val roomType: SelrofenConvo.RoomType,
        override val title: String,
        override val hasOONUsers: Boolean,
        override val pinned: Boolean,
        override val updateDate: String?,
        override val userCount: Int,
        override val unreadMessageCount: Int,
        override val unreadMentionCount: Int,
        override val unacknowledgedErrorCount: Int,
        override val lastUpdateTimestamp: Long,
        override val lastMessage: SelrofenMessageInterface?,
        override val fakeControlMessage: SelrofenFakeControlMessage?,
        override val users: List<SelrofenConvoUser>,
        override val sender: SelrofenUserInterface,
        override val lowestSecurityLevel: SelrofenSecurityLevel? = null,
        val lastMessageMentions: List<Mention> = emptyList(),
        override val showTypingIndicator: Boolean = false,
        override val isRetryingMessages: Boolean,
        override val hasCrossBoundaryUsers: Boolean
): SelrofenConvoModel(
        vGroupID = vGroupID,
        roomType = roomType,
        title = title,
        hasOONUsers = hasOONUsers,
        pinned = pinned,
        updateDate = updateDate,
        userCount = userCount,
        unreadMessageCount = unreadMessageCount,
        unreadMentionCount = unreadMentionCount,
        unacknowledgedErrorCount = unacknowledgedErrorCount,
        lastUpdateTimestamp = lastUpdateTimestamp,
        lastMessage = lastMessage,
        fakeControlMessage = fakeControlMessage,
        users = users,
        sender = sender,
        showTypingIndicator = showTypingIndicator,
        isRetryingMessages = isRetryingMessages,
        hasCrossBoundaryUsers = hasCrossBoundaryUsers
) {
    // Equality comes from the base model, not from the data-class fields
    override fun equals(other: Any?): Boolean {
        // The generated data-class equals is replaced, so lastMessageMentions, which the base does
        // not declare, is not compared here; two models that differ only in mentions compare by
        // whatever the base checks.
        return super.equals(other)
    }

    // Delegates to the same base as equals so that equal objects keep equal hashes, which hash
    // sets and maps rely on.
    override fun hashCode(): Int {
        return super.hashCode()
    }
}
