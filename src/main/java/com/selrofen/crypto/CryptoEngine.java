/*
 * Static entry points into the native crypto engine for one-shot operations: symmetric cipher and
 * decipher with a CipherKey, random bytes and keys, KDF and digest, and EC key import, generation,
 * signing, verification and shared secrets. No instance is ever created. Each call passes the
 * pointers of its wrapper arguments along with the wrappers themselves. Every object result comes
 * back owned by its new wrapper, or as null when the native side returns 0.
 */
package com.selrofen.crypto;

/**
 * Java view of a native CryptoEngine (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class CryptoEngine {
  public static CipherResult cipher(byte[] plainText, byte[] aad, CipherKey key, byte[] iv) {
    long cPtr = SelrofenCryptoJNI.CryptoEngine_cipher(plainText, aad, CipherKey.getCPtr(key), key, iv);
    return (cPtr == 0) ? null : new CipherResult(cPtr, true);
  }

  /**
   * The verify flag goes to the native side unchanged; a null result or key is passed as pointer 0
   * through getCPtr.
   */
  public static byte[] decipher(CipherResult result, byte[] aad, CipherKey key, boolean verify) {
    return SelrofenCryptoJNI.CryptoEngine_decipher(CipherResult.getCPtr(result), result, aad, CipherKey.getCPtr(key), key, verify);
  }

  /**
   * len is a Java long passed straight through; no range check happens on this side.
   */
  public static byte[] randomBytes(long len) {
    return SelrofenCryptoJNI.CryptoEngine_randomBytes(len);
  }

  public static CipherKey randomKey(Cipher cipher) {
    long cPtr = SelrofenCryptoJNI.CryptoEngine_randomKey(Cipher.getCPtr(cipher), cipher);
    return (cPtr == 0) ? null : new CipherKey(cPtr, true);
  }

  public static byte[] kdfSalt(KDFMeta meta, byte[] input) {
    return SelrofenCryptoJNI.CryptoEngine_kdfSalt(KDFMeta.getCPtr(meta), meta, input);
  }

  /**
   * Differs from kdfSalt only by the explicit output length handed to the native side.
   */
  public static byte[] kdfSaltFull(KDFMeta meta, byte[] input, long outLen) {
    return SelrofenCryptoJNI.CryptoEngine_kdfSaltFull(KDFMeta.getCPtr(meta), meta, input, outLen);
  }

  public static byte[] digest(byte[] data, byte[] key, Digest digest) {
    return SelrofenCryptoJNI.CryptoEngine_digest(data, key, Digest.getCPtr(digest), digest);
  }

  public static ECKey importEcKey(byte[] data, boolean isPrivate) {
    long cPtr = SelrofenCryptoJNI.CryptoEngine_importEcKey(data, isPrivate);
    return (cPtr == 0) ? null : new ECKey(cPtr, true);
  }

  public static ECKey randomEcKey(ECCurve curve) {
    long cPtr = SelrofenCryptoJNI.CryptoEngine_randomEcKey(ECCurve.getCPtr(curve), curve);
    return (cPtr == 0) ? null : new ECKey(cPtr, true);
  }

  public static ECDSAResult ecSign(ECKey key, byte[] data, Digest digest) {
    long cPtr = SelrofenCryptoJNI.CryptoEngine_ecSign(ECKey.getCPtr(key), key, data, Digest.getCPtr(digest), digest);
    return (cPtr == 0) ? null : new ECDSAResult(cPtr, true);
  }

  public static boolean ecVerify(ECDSAResult signature, ECKey key, byte[] data) {
    return SelrofenCryptoJNI.CryptoEngine_ecVerify(ECDSAResult.getCPtr(signature), signature, ECKey.getCPtr(key), key, data);
  }

  public static byte[] ecdsaToRaw(ECDSAResult signature) {
    return SelrofenCryptoJNI.CryptoEngine_ecdsaToRaw(ECDSAResult.getCPtr(signature), signature);
  }

  /**
   * Rebuilds a signature from raw bytes, and the caller must supply the curve and digest alongside
   * them; ecdsaToRaw takes only the signature.
   */
  public static ECDSAResult ecdsaFromRaw(ECCurve curve, Digest digest, byte[] raw) {
    long cPtr = SelrofenCryptoJNI.CryptoEngine_ecdsaFromRaw(ECCurve.getCPtr(curve), curve, Digest.getCPtr(digest), digest, raw);
    return (cPtr == 0) ? null : new ECDSAResult(cPtr, true);
  }

  public static byte[] ecdhGenSharedSecret(ECKey localKey, ECKey remoteKey) {
    return SelrofenCryptoJNI.CryptoEngine_ecdhGenSharedSecret(ECKey.getCPtr(localKey), localKey, ECKey.getCPtr(remoteKey), remoteKey);
  }

}
