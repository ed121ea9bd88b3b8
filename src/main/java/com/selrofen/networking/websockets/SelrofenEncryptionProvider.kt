/*
 * Encrypts and decrypts payloads with the current session's key, so both calls need an active
 * session and a non-null cipher result, or they throw.
 */
package com.selrofen.networking.websockets

import com.selrofen.networking.switchboard.EncryptionProvider
import com.selrofen.sdk.SelrofenCipher
import com.selrofen.session.SessionManager

class SelrofenEncryptionProvider(
    private val cipher: SelrofenCipher,
    private val sessionManager: SessionManager
) : EncryptionProvider {
    override fun encrypt(data: ByteArray): ByteArray {
        return cipher.cipherSessionData(data, sessionManager.activeSession!!.sessionKey)!!
    }

    override fun decrypt(data: ByteArray): ByteArray {
        return cipher.decipherSessionData(data, sessionManager.activeSession!!.sessionKey)!!
    }
}
