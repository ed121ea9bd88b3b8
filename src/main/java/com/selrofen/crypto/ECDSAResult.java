/*
 * Signature produced by CryptoEngine.ecSign or ecdsaFromRaw and taken by ecVerify and ecdsaToRaw.
 * serialize and createFromBuffer convert it to and from bytes, and the rebuilt signature is owned
 * by its new wrapper.
 */
package com.selrofen.crypto;

/**
 * Java view of a native ECDSAResult (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class ECDSAResult {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ECDSAResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public ECDSAResult(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(ECDSAResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_ECDSAResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public byte[] serialize() {
    return SelrofenCryptoJNI.ECDSAResult_serialize(swigCPtr, this);
  }

  /**
   * Returns null rather than throwing when the native side returns 0 for the buffer.
   */
  public static ECDSAResult createFromBuffer(byte[] buffer) {
    long cPtr = SelrofenCryptoJNI.ECDSAResult_createFromBuffer(buffer);
    return (cPtr == 0) ? null : new ECDSAResult(cPtr, true);
  }

}
