/*
 * Carries the IDs, message key, type and timestamp for recovering one message.
 */
package com.lanbetro.selrofen

data class SelrofenConvoRecoveryInfo(val vGroupID: String, val messageID: String, val messageKey: ByteArray, val senderUserIDHash: String, val senderAppIDHash: String, val msgType: Int, val timestamp: Long)
