/*
 * Callbacks raised from message info error rows. Action rows call resend, delete and report with
 * no arguments, while the other two carry a group ID or an inbox flag and upload error code.
 */
package com.selrofen.enterprise.messages.info

import com.selrofen.proto.MessageProto

interface MessageErrorClickListener {
    fun onMessageErrorManageClicked(vGroupID: String)
    fun onMessageErrorResendClicked()
    fun onMessageErrorDeleteClicked()
    fun onMessageErrorReportClicked()
    fun onMessageErrorViewAllClicked(
        inboxMessage: Boolean,
        errorCode: MessageProto.MessageBody.UploadError.ErrorCode
    )
}
