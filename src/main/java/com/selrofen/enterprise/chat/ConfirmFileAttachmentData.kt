/*
 * Holds what is needed to confirm a file attachment: its uri, name, type and flags.
 */
package com.selrofen.enterprise.chat

import android.net.Uri

data class ConfirmFileAttachmentData(
    val uri: Uri,
    val isNew: Boolean,
    val bypassConfirm: Boolean = false,
    val fileName: String? = null,
    val mimeType: String? = null,
    val isVoiceMemo: Boolean = false
)
