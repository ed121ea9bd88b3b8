/*
 * Wraps a native object holding two big-integer values; fromValues yields a wrapper that frees it,
 * while PacketMeta hands out borrowed views of it.
 */
package com.selrofen.crypto;

/**
 * Java view of a native EphemeralInfo (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class EphemeralInfo {
  private long swigCPtr;
  /**
   * Set only for wrappers that must free the native object; delete clears it before the free, so
   * repeat calls never free twice.
   */
  protected boolean swigCMemOwn;

  public EphemeralInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public EphemeralInfo(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  /**
   * Keeps the owning wrapper reachable so its finalizer cannot free memory this view points into.
   */
  private Object swigCParent;

  public static long getCPtr(EphemeralInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_EphemeralInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static EphemeralInfo fromValues(java.math.BigInteger ttl, java.math.BigInteger bor) {
    long cPtr = SelrofenCryptoJNI.EphemeralInfo_fromValues(ttl, bor);
    return (cPtr == 0) ? null : new EphemeralInfo(cPtr, true);
  }

  public java.math.BigInteger getTtl() {
    return SelrofenCryptoJNI.EphemeralInfo_getTtl(swigCPtr, this);
  }

  public java.math.BigInteger getBor() {
    return SelrofenCryptoJNI.EphemeralInfo_getBor(swigCPtr, this);
  }

}
