/*
 * Owning wrapper around a native cipher result, read through SelrofenCryptoJNI: its cipher, IV,
 * ciphertext, auth tag and validity flag. Results built by fromBuffer or the no-arg constructor
 * own their native object. delete frees it once, and finalize calls delete as a garbage-collection
 * fallback.
 */
package com.selrofen.crypto;

public class CipherResult {
  /**
   * Native result address; 0 after delete or when there is no object.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public CipherResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public CipherResult(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(CipherResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and it drops ownership before calling the native delete. That way concurrent or
   * repeated calls, including finalize, free the object at most once. Getters afterwards pass
   * pointer 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_CipherResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each call wraps the native cipher pointer anew without ownership, or returns null when it is
   * 0.
   */
  public Cipher getCipher() {
    long cPtr = SelrofenCryptoJNI.CipherResult_cipher_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Cipher(cPtr, false);
  }

  public byte[] getIv() {
    return SelrofenCryptoJNI.CipherResult_iv_get(swigCPtr, this);
  }

  public byte[] getCipherText() {
    return SelrofenCryptoJNI.CipherResult_cipherText_get(swigCPtr, this);
  }

  public byte[] getAuthTag() {
    return SelrofenCryptoJNI.CipherResult_authTag_get(swigCPtr, this);
  }

  /**
   * Validity is decided entirely by the native side; this just forwards the pointer.
   */
  public boolean isValid() {
    return SelrofenCryptoJNI.CipherResult_isValid(swigCPtr, this);
  }

  public byte[] serialize() {
    return SelrofenCryptoJNI.CipherResult_serialize(swigCPtr, this);
  }

  /**
   * Returns null when the native side yields pointer 0; otherwise the new wrapper owns the object.
   */
  public static CipherResult fromBuffer(byte[] serialized) {
    long cPtr = SelrofenCryptoJNI.CipherResult_fromBuffer(serialized);
    return (cPtr == 0) ? null : new CipherResult(cPtr, true);
  }

  /**
   * Allocates a fresh native result that this wrapper owns.
   */
  public CipherResult() {
    this(SelrofenCryptoJNI.new_CipherResult(), true);
  }

}
