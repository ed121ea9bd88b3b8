/*
 * Holds everything one message-state row needs. The timestamps default to -1, and the read and
 * sent sections are shown only for values above zero.
 */
package com.selrofen.enterprise.messages.info

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.messages.model.ReadReceiptStatus
import com.selrofen.enterprise.messages.model.SendState

data class MessageStateInfo(
    val vGroupID: String,
    val readReceiptStatus: ReadReceiptStatus? = null,
    val messageSendState: SendState? = null,
    val users: List<SelrofenUserInterface> = emptyList(),
    val sentTimestamp: Long = -1,
    val attemptedSendTimestamp: Long = -1,
    val readReceiptReadTimestamp: Long = -1,
    val isDelayed: Boolean,
    val inbox: Boolean
)
