/*
 * Seven message failure kinds; a model holds one, or null.
 */
package com.selrofen.enterprise.messages.model

enum class FailState {
    OfflineError,
    RetryError,
    SuspendedError,
    DeliveryError,
    DecryptionError,
    UploadError,
    SkippedUserError
}
