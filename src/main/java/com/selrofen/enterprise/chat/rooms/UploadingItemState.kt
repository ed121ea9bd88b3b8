/*
 * Tracks one file upload, its parent guid and its status.
 */
package com.selrofen.enterprise.chat.rooms

data class UploadingItemState (
        val uploadingItem: FileUploadItemModel,
        val parentGuid: String,
        var status: UploadingItemStatus = UploadingItemStatus.IN_PROGRESS
)
