/*
 * Makes keys through the crypto library. Random EC and cipher keys come straight from
 * CryptoEngine. Ephemeral key pairs are made by the given context, with the Long id turned into a
 * BigInteger for it.
 */
package com.selrofen.sdk

import com.selrofen.crypto.Cipher
import com.selrofen.crypto.CipherKey
import com.selrofen.crypto.Context
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.ECCurve
import com.selrofen.crypto.ECKey
import com.selrofen.crypto.EphemeralKeypair

import java.math.BigInteger

class SelrofenSDKKeyGenerator : SelrofenKeyGenerator {
  override fun generateRandomECKey(curve: ECCurve): ECKey? {
    // Whatever the engine returns is passed on unchanged, including null.
    return CryptoEngine.randomEcKey(curve)
  }

  /**
   * The key pair is signed by the context's device key and carries the given identifier.
   */
  override fun generateEphemeralKeyPair(context: Context, id: Long): EphemeralKeypair? {
    return context.ephemeralKeypairGen(BigInteger.valueOf(id))
  }

  override fun generateRandomCipherKey(cipher: Cipher): CipherKey? {
    return CryptoEngine.randomKey(cipher)
  }
}
