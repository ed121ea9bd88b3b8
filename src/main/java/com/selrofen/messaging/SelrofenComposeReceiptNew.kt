/*
 * Wraps an encrypted message and caches its isLocal flag once; that flag is left out of equals.
 */
package com.selrofen.messaging

data class SelrofenComposeReceiptNew(val encryptedMessage: EncryptedMessage = EncryptedMessage.LOCAL_MESSAGE) {
    val isLocal: Boolean = encryptedMessage.isLocal
}
