/*
 * Declares one contract for hashing, registration encryption, session encryption and EC signing.
 * SelrofenSDKCipher implements it. Registration encryption returns a RegistrationCipherData that
 * callers must keep to decrypt the matching response.
 */
package com.selrofen.sdk

import java.security.NoSuchAlgorithmException

interface SelrofenCipher {
  fun generateUsernameHash(username: String): String

  fun generateExternalHash(input: String): String

  fun generateSHA256(input: ByteArray): ByteArray

  /**
   * This is the only member that declares NoSuchAlgorithmException.
   */
  @Throws(NoSuchAlgorithmException::class)
  fun generateSHA512(input: ByteArray): ByteArray

  /**
   * Returns null if encryption fails; otherwise pass the result's decryptionKey back through the
   * decipherRegistration methods.
   */
  fun cipherRegistrationData(plainText: String): RegistrationCipherData?

  fun decipherRegistrationData(cipherText: ByteArray, cipherData: RegistrationCipherData): ByteArray?

  fun decipherRegistrationDataString(cipherText: ByteArray, cipherData: RegistrationCipherData): String?

  fun cipherSessionData(plainText: ByteArray, sessionKey: ByteArray): ByteArray?

  fun cipherSessionData(plainText: String, sessionKey: ByteArray): ByteArray?

  fun decipherSessionData(cipherText: ByteArray, sessionKey: ByteArray): ByteArray?

  fun decipherSessionDataString(cipherText: ByteArray, sessionKey: ByteArray): String?

  fun signData(data: ByteArray, privateKeyData: ByteArray): ByteArray?

  fun verifySignedData(data: ByteArray, signature: ByteArray, publicKeyData: ByteArray): Boolean
}
