/*
 * Upload states: IN_PROGRESS is the default for new items, FAILED marks errors.
 */
package com.selrofen.enterprise.chat.rooms

enum class UploadingItemStatus {
    IN_PROGRESS,
    FAILED
}
