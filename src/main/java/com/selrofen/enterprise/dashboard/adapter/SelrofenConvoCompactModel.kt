package com.selrofen.enterprise.dashboard.adapter

import com.lanbetro.db.SelrofenSecurityLevel
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenFakeControlMessage

/**
 * Model of the one-line (compact) dashboard row. Unlike the extended row it carries no mentions of
 * the last message; equality comes from the base model (same conversation).
 */
class SelrofenConvoCompactModel(
    vGroupID: String,
    roomType: SelrofenConvo.RoomType,
    title: String,
    hasOONUsers: Boolean,
    pinned: Boolean,
    updateDate: String?,
    userCount: Int,
    unreadMessageCount: Int,
    unreadMentionCount: Int,
    unacknowledgedErrorCount: Int,
    lastUpdateTimestamp: Long,
    lastMessage: SelrofenMessageInterface?,
    fakeControlMessage: SelrofenFakeControlMessage?,
    users: List<SelrofenConvoUser>,
    sender: SelrofenUserInterface,
    override val lowestSecurityLevel: SelrofenSecurityLevel? = null,
    showTypingIndicator: Boolean = false,
    isRetryingMessages: Boolean = false,
    isCrossDomain: Boolean = false
) : SelrofenConvoModel(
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
    hasCrossBoundaryUsers = isCrossDomain
)
