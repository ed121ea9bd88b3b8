/*
 * ECDH encryption context that combines a local EC key with a Cipher. gen makes a new key on a
 * curve and fromComponents takes an existing one; both return owned wrappers. encrypt and decrypt
 * take the remote key and KDF metadata on each call. encrypt returns an owned CipherResult and
 * decrypt returns plain bytes. getLocalKey gives a non-owning view parented to this context.
 */
package com.selrofen.crypto;

/**
 * Java view of a native ECDHCipherContext (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class ECDHCipherContext {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ECDHCipherContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public ECDHCipherContext(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(ECDHCipherContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_ECDHCipherContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static ECDHCipherContext gen(ECCurve curve, Cipher cipher) {
    long cPtr = SelrofenCryptoJNI.ECDHCipherContext_gen(ECCurve.getCPtr(curve), curve, Cipher.getCPtr(cipher), cipher);
    return (cPtr == 0) ? null : new ECDHCipherContext(cPtr, true);
  }

  public static ECDHCipherContext fromComponents(ECKey localKey, Cipher cipher) {
    long cPtr = SelrofenCryptoJNI.ECDHCipherContext_fromComponents(ECKey.getCPtr(localKey), localKey, Cipher.getCPtr(cipher), cipher);
    return (cPtr == 0) ? null : new ECDHCipherContext(cPtr, true);
  }

  /**
   * The view does not free the key and keeps this context reachable while it is in use.
   */
  public ECKey getLocalKey() {
    long cPtr = SelrofenCryptoJNI.ECDHCipherContext_getLocalKey(swigCPtr, this);
    return (cPtr == 0) ? null : new ECKey(cPtr, false, this);
  }

  public CipherResult encrypt(byte[] plainText, ECKey remoteKey, KDFMeta meta) {
    long cPtr = SelrofenCryptoJNI.ECDHCipherContext_encrypt(swigCPtr, this, plainText, ECKey.getCPtr(remoteKey), remoteKey, KDFMeta.getCPtr(meta), meta);
    return (cPtr == 0) ? null : new CipherResult(cPtr, true);
  }

  /**
   * A null cipherText, remoteKey or meta becomes pointer 0 through getCPtr before the native call.
   */
  public byte[] decrypt(CipherResult cipherText, ECKey remoteKey, KDFMeta meta) {
    return SelrofenCryptoJNI.ECDHCipherContext_decrypt(swigCPtr, this, CipherResult.getCPtr(cipherText), cipherText, ECKey.getCPtr(remoteKey), remoteKey, KDFMeta.getCPtr(meta), meta);
  }

}
