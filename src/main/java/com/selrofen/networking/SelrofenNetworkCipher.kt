/*
 * Encrypts and decrypts request bodies in two modes. Registration mode keeps per-request cipher
 * data between encrypting and decrypting. Session mode uses the active session's key and app ID.
 */
package com.selrofen.networking

import com.selrofen.sdk.RegistrationCipherData
import com.selrofen.sdk.SelrofenCipher
import com.selrofen.session.Session
import com.selrofen.session.SessionManager
import com.selrofen.utils.Base64Utils

class SelrofenNetworkCipher(
	private val cipher: SelrofenCipher,
	private val sessionManager: SessionManager
) : NetworkCipher {

	/**
	 * Set by cipherRegistration and read by getRegistrationJsonID and decipherRegistration, so a
	 * registration must be encrypted before its response is decrypted; a second encryption
	 * replaces it.
	 */
	private var tempData: RegistrationCipherData? = null

	/**
	 * Read fresh on every access; any session method throws IllegalStateException when no one is
	 * logged in.
	 */
	private val session: Session
		get() = sessionManager.activeSession ?: throw IllegalStateException("Not logged in")

	override fun getRegistrationJsonID(): String = tempData?.jsonID ?: ""

	override fun cipherRegistration(plainText: String): String {
		val data = cipher.cipherRegistrationData(plainText)
			?: throw IllegalStateException("Unable to encrypt data")
		tempData = data
		return data.encrypted
	}

	override fun decipherRegistration(cipherText: ByteArray): ByteArray {
		val data = tempData ?: throw IllegalStateException("Missing encryption data")
		return cipher.decipherRegistrationData(cipherText, data)
			?.also { tempData = null }
			?: throw IllegalStateException("Unable to decrypt data")
	}

	override fun getSessionJsonID(): String = session.appID

	override fun cipherSession(plainText: String): String {
		val key = session.sessionKey
		return cipher.cipherSessionData(plainText, key)?.let(Base64Utils::toBase64String)
			?: throw IllegalStateException("Unable to encrypt data")
	}

	override fun decipherSession(cipherText: ByteArray): ByteArray {
		val key = session.sessionKey
		return cipher.decipherSessionData(cipherText, key)
			?: throw IllegalStateException("Unable to decrypt data")
	}
}
