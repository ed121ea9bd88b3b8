package com.selrofen.sdk

import com.selrofen.crypto.Cipher
import com.selrofen.crypto.CipherKey
import com.selrofen.crypto.Context
import com.selrofen.crypto.ECCurve
import com.selrofen.crypto.ECKey
import com.selrofen.crypto.EphemeralKeypair

interface SelrofenKeyGenerator {
  /**
   * Defaults are P-521 here and AES-256-GCM below, matching the curve and cipher SelrofenSDKCipher
   * uses for signing and session data.
   */
  fun generateRandomECKey(curve: ECCurve = ECCurve.p521()): ECKey?

  fun generateEphemeralKeyPair(context: Context, id: Long): EphemeralKeypair?

  fun generateRandomCipherKey(cipher: Cipher = Cipher.aes256Gcm()): CipherKey?
}
