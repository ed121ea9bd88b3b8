/*
 * Null-tolerant helpers that turn raw key bytes into ECKey and Identity values and decipher
 * serialized CipherResult buffers with a Context. A null input short-circuits to null before any
 * CryptoEngine or CipherResult call. The ByteArray Identity builder imports the key, then hands it
 * to the ECKey overload.
 */
@file:JvmName("SelrofenCryptoExtensions")

package com.selrofen.sdk

import com.selrofen.crypto.CipherResult
import com.selrofen.crypto.Context
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.ECKey
import com.selrofen.crypto.Identity
import com.selrofen.crypto.IdentityType
import com.selrofen.utils.HexUtils

@JvmOverloads
fun ecKeyFromValues(keyData: ByteArray?, isPrivate: Boolean = false): ECKey? {
  return keyData?.let {
    CryptoEngine.importEcKey(it, isPrivate)
  }
}

@JvmOverloads
fun identityFromValues(type: IdentityType, id: String, keyData: ByteArray?, isPrivate: Boolean = false): Identity? {
  return ecKeyFromValues(keyData, isPrivate)?.let {
    identityFromValues(type, id, it)
  }
}

fun identityFromValues(type: IdentityType, id: String, key: ECKey): Identity {
  // id is hex text, decoded to bytes before building the Identity.
  return Identity.fromValues(type, HexUtils.fromHex(id), key, null)
}

fun Context.decipherLocal(data: ByteArray?): ByteArray? {
  return data?.let {
    decipherLocal(CipherResult.fromBuffer(it))
  }
}

fun Context.decipherRemote(data: ByteArray?): ByteArray? {
  return data?.let {
    decipherRemote(CipherResult.fromBuffer(it))
  }
}
