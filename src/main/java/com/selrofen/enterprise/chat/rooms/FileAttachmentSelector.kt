/*
 * Declares how a chat room picks a file, sends it through confirmation and opens the confirmation
 * screen; shared files pass fromShare as true.
 */
package com.selrofen.enterprise.chat.rooms

import android.net.Uri
import com.selrofen.enterprise.chat.ConfirmFileAttachmentData

interface FileAttachmentSelector {
    fun selectFileAttachment()
    fun confirmAttachment(uri: Uri, isNew: Boolean, fromShare: Boolean = false)
    fun confirmAttachment(confirmFileAttachmentData: ConfirmFileAttachmentData, fromShare: Boolean = false)
    fun startFileConfirmationScreen(confirmFileAttachmentData: ConfirmFileAttachmentData)
}
