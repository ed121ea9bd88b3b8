/*
 * Data class holding the display values for one dashboard conversation: identity, room type,
 * title, sender, last message, unread count, timestamps and participants. Equality and hashCode
 * compare all fifteen properties.
 */
package com.selrofen.enterprise.dashboard

import android.graphics.Bitmap
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser

/**
 * DashboardAdapter's bindSelectedState compares vGroupID with selectedConvoVGroupID to pick the
 * highlighted row.
 */
data class SelrofenConvoModel(
    val vGroupID: String,
    val roomType: SelrofenConvo.RoomType,
    val title: CharSequence,
    val oneToOneUser: SelrofenUserInterface?,
    val sender: SelrofenUserInterface,
    val senderName: CharSequence?,
    val senderImage: Bitmap?,
    val userCount: Int,
    val lastMessage: SelrofenMessageInterface?,
    val lastMessageDate: CharSequence?,
    val lastMessageText: CharSequence?,
    val unreadMessageCount: Int,
    val timestamp: Long,
    val allUsers: List<SelrofenConvoUser>,
    val lastOutgoingMessageTimestamp: Long,
)
