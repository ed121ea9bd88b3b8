/*
 * Outcome of Context.decodePacket: an error code, plus the payload key and the decrypted payload
 * as non-owning views parented to this result. The result itself is owned by its wrapper.
 */
package com.selrofen.crypto;

/**
 * Java view of a native DecodeResult (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class DecodeResult {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public DecodeResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public DecodeResult(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(DecodeResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_DecodeResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Throws IllegalArgumentException through DecodeError.swigToEnum if the native code is outside 0
   * to 4.
   */
  public DecodeError getErr() {
    return DecodeError.swigToEnum(SelrofenCryptoJNI.DecodeResult_getErr(swigCPtr, this));
  }

  public CipherKey getPayloadKey() {
    long cPtr = SelrofenCryptoJNI.DecodeResult_getPayloadKey(swigCPtr, this);
    return (cPtr == 0) ? null : new CipherKey(cPtr, false, this);
  }

  /**
   * Null when the native side returns 0; otherwise the Payload keeps this result reachable.
   */
  public Payload getDecryptedPayload() {
    long cPtr = SelrofenCryptoJNI.DecodeResult_getDecryptedPayload(swigCPtr, this);
    return (cPtr == 0) ? null : new Payload(cPtr, false, this);
  }

}
