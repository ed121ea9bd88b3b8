package com.selrofen.sdk

/**
 * Field meanings follow SelrofenSDKCipher: decryptionKey is what later decrypts a registration
 * response.
 */
data class RegistrationCipherData(
  val jsonID: String,
  val decrypted: String,
  val encrypted: String,
  val decryptionKey: String
)
