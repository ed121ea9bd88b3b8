/*
 * Outcome of Context.encodePacket: the packet and its key, each read as a non-owning view parented
 * to this result. The result itself is owned by its wrapper and freed on delete or finalize.
 */
package com.selrofen.crypto;

/**
 * Java view of a native EncoderResult (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class EncoderResult {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public EncoderResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public EncoderResult(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(EncoderResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_EncoderResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each call makes a new wrapper, and holding it keeps this result reachable, so the owning
   * parent is not collected before the packet view.
   */
  public Packet getPacket() {
    long cPtr = SelrofenCryptoJNI.EncoderResult_getPacket(swigCPtr, this);
    return (cPtr == 0) ? null : new Packet(cPtr, false, this);
  }

  public CipherKey getPacketKey() {
    long cPtr = SelrofenCryptoJNI.EncoderResult_getPacketKey(swigCPtr, this);
    return (cPtr == 0) ? null : new CipherKey(cPtr, false, this);
  }

}
