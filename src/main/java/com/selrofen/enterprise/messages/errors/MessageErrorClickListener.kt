/*
 * Receives taps from error rows; MessageErrorActionViewHolder calls the three argument-free
 * report, resend and delete callbacks.
 */
package com.selrofen.enterprise.messages.errors

import com.selrofen.proto.MessageProto

interface MessageErrorClickListener {
    fun onMessageErrorReportClicked()
    fun onMessageErrorResendClicked()
    fun onMessageErrorDeleteClicked()
    fun onMessageErrorManageClicked(vGroupID: String)
    fun onMessageErrorViewAllClicked(inboxMessage: Boolean, errorCode: MessageProto.MessageBody.UploadError.ErrorCode?)
}
