/*
 * Owning wrapper around a native cipher key. Instances made by fromComponents, fromBuffer or the
 * no-arg constructor own their native object and free it once through delete. finalize calls
 * delete as a fallback during garbage collection. getCipher returns a non-owning Cipher view.
 */
package com.selrofen.crypto;

public class CipherKey {
  /**
   * Native key address; 0 after delete or when there is no object.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public CipherKey(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public CipherKey(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(CipherKey obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing the ownership flag before freeing keeps a repeat call, or finalize after an explicit
   * delete, from freeing the key twice. Later getters pass pointer 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_CipherKey(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns a new non-owning wrapper on each call, or null when the native side reports no cipher.
   */
  public Cipher getCipher() {
    long cPtr = SelrofenCryptoJNI.CipherKey_cipher_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Cipher(cPtr, false);
  }

  public byte[] getKeyData() {
    return SelrofenCryptoJNI.CipherKey_keyData_get(swigCPtr, this);
  }

  public byte[] serialize() {
    return SelrofenCryptoJNI.CipherKey_serialize(swigCPtr, this);
  }

  /**
   * Passes both the cipher's pointer and the cipher object. A null cipher becomes pointer 0, and a
   * native result of 0 gives null.
   */
  public static CipherKey fromComponents(Cipher cipher, byte[] keyData) {
    long cPtr = SelrofenCryptoJNI.CipherKey_fromComponents(Cipher.getCPtr(cipher), cipher, keyData);
    return (cPtr == 0) ? null : new CipherKey(cPtr, true);
  }

  public static CipherKey fromBuffer(byte[] serialized) {
    long cPtr = SelrofenCryptoJNI.CipherKey_fromBuffer(serialized);
    return (cPtr == 0) ? null : new CipherKey(cPtr, true);
  }

  /**
   * Allocates a fresh native key that this wrapper owns.
   */
  public CipherKey() {
    this(SelrofenCryptoJNI.new_CipherKey(), true);
  }

}
