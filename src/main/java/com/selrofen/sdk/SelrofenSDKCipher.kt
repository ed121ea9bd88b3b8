/*
 * Implements SelrofenCipher without keeping state between calls. Hashes go to SelrofenHashHelper
 * or MessageDigest, registration JSON to SelrofenServerCrypto, and session encryption and signing
 * to CryptoEngine. Failures the methods check are logged through Timber and returned as null or
 * false. The String and ByteArray variants convert through UTF-8.
 */
package com.selrofen.sdk

import com.lanbetro.selrofen.SelrofenHashHelper
import com.lanbetro.selrofen.SelrofenServerCrypto
import com.selrofen.crypto.CipherKey
import com.selrofen.crypto.CipherResult
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.Digest
import com.selrofen.crypto.ECCurve

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlin.text.Charsets

import timber.log.Timber

class SelrofenSDKCipher : SelrofenCipher {
  override fun generateUsernameHash(username: String): String {
    return SelrofenHashHelper.getServerHash(username)
  }

  override fun generateExternalHash(input: String): String {
    return SelrofenHashHelper.getServerExternalIDHash(input)
  }

  /**
   * getInstance builds a fresh digest on each call, so calls share no digest state.
   */
  override fun generateSHA256(input: ByteArray): ByteArray {
    return MessageDigest.getInstance("SHA-256").digest(input)
  }

  @Throws(NoSuchAlgorithmException::class)
  override fun generateSHA512(input: ByteArray): ByteArray {
    return MessageDigest.getInstance("SHA-512").digest(input)
  }

  override fun cipherRegistrationData(plainText: String): RegistrationCipherData? {
    // Maps json to decrypted, jsonSecure to encrypted and key to decryptionKey; a null result
    // falls through the elvis to the log and null.
    return SelrofenServerCrypto.encryptRegistrationJSON(plainText)?.let {
      RegistrationCipherData(it.jsonID, it.json, it.jsonSecure, it.key)
    } ?: run {
      Timber.e("Unable to encrypt registration data")
      null
    }
  }

  override fun decipherRegistrationData(cipherText: ByteArray, cipherData: RegistrationCipherData): ByteArray? {
    // Decrypts through the String path, then re-encodes the text as UTF-8 bytes.
    return decipherRegistrationDataString(cipherText, cipherData)?.toByteArray(Charsets.UTF_8)
  }

  override fun decipherRegistrationDataString(cipherText: ByteArray, cipherData: RegistrationCipherData): String? {
    return SelrofenServerCrypto.decryptRegistrationJSON(cipherData.decryptionKey, cipherText)
  }

  override fun cipherSessionData(plainText: ByteArray, sessionKey: ByteArray): ByteArray? {
    // sessionKey must be a serialized CipherKey buffer; if fromBuffer rejects it, nothing is
    // encrypted.
    val cipherKey = CipherKey.fromBuffer(sessionKey)
    if (cipherKey == null) {
      Timber.e("Unable to generate cipher key")
      return null
    }
    // The whole CipherResult is serialized, which is the form decipherSessionData rebuilds with
    // CipherResult.fromBuffer.
    return CryptoEngine.cipher(plainText, null, cipherKey, null)?.serialize()
  }

  override fun cipherSessionData(plainText: String, sessionKey: ByteArray): ByteArray? {
    val cipherKey = CipherKey.fromBuffer(sessionKey)
    if (cipherKey == null) {
      Timber.e("Unable to generate cipher key")
      return null
    }
    // Same key handling as the ByteArray overload; only the text is encoded as UTF-8 first.
    return CryptoEngine.cipher(plainText.toByteArray(Charsets.UTF_8), null, cipherKey, null)?.serialize()
  }

  override fun decipherSessionData(cipherText: ByteArray, sessionKey: ByteArray): ByteArray? {
    val cipherKey = CipherKey.fromBuffer(sessionKey)
    if (cipherKey == null) {
      Timber.e("Unable to generate cipher key")
      return null
    }
    // cipherText must be a serialized CipherResult, such as cipherSessionData's output.
    val result = CipherResult.fromBuffer(cipherText)
    if (result == null) {
      Timber.e("Unable to generate cipher result")
      return null
    }
    return CryptoEngine.decipher(result, null, cipherKey, true)
  }

  override fun decipherSessionDataString(cipherText: ByteArray, sessionKey: ByteArray): String? {
    // Decodes the bytes as UTF-8; malformed sequences become replacement characters rather than
    // failing.
    return decipherSessionData(cipherText, sessionKey)?.toString(Charsets.UTF_8)
  }

  override fun signData(data: ByteArray, privateKeyData: ByteArray): ByteArray? {
    // Empty inputs are rejected before any key import.
    if (data.isEmpty()) {
      Timber.e("Data cannot be empty")
      return null
    }
    if (privateKeyData.isEmpty()) {
      Timber.e("Private key data cannot be empty")
      return null
    }
    val key = CryptoEngine.importEcKey(privateKeyData, true)
    if (key == null) {
      Timber.e("Unable to import private key data")
      return null
    }
    // Digest is fixed to SHA-512. verifySignedData parses signatures as P-521 with SHA-512, so it
    // pairs with this method when the private key is P-521.
    val result = CryptoEngine.ecSign(key, data, Digest.sha512())
    if (result == null) {
      Timber.e("Unable to generate signature result")
      return null
    }
    val signature = CryptoEngine.ecdsaToRaw(result)
    // There is no early return here: a null signature is logged and then returned as is.
    if (signature == null) {
      Timber.e("Unable to sign signature result")
    }
    return signature
  }

  override fun verifySignedData(data: ByteArray, signature: ByteArray, publicKeyData: ByteArray): Boolean {
    // Checks run in order, and only the first failure is logged; for example, empty data with an
    // empty signature logs only the data message.
    if (data.isEmpty()) {
      Timber.e("Data cannot be empty")
      return false
    }
    if (signature.isEmpty()) {
      Timber.e("Signature cannot be empty")
      return false
    }
    if (publicKeyData.isEmpty()) {
      Timber.e("Public key cannot be empty")
      return false
    }
    // false marks this as a public key, unlike signData's import.
    val key = CryptoEngine.importEcKey(publicKeyData, false)
    if (key == null) {
      Timber.e("Unable to import public key data")
      return false
    }
    val result = CryptoEngine.ecdsaFromRaw(ECCurve.p521(), Digest.sha512(), signature)
    if (result == null) {
      Timber.e("Unable to generate signature result")
      return false
    }
    // The digest was already fixed when the raw signature was parsed, so data is passed whole.
    return CryptoEngine.ecVerify(result, key, data)
  }
}
