/*
 * Wraps a native key-derivation algorithm; the two factories return HKDF-SHA512 variants, and
 * getSaltSize reports the salt length as a short.
 */
package com.selrofen.crypto;

/**
 * Java view of a native KDFAlgo (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class KDFAlgo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public KDFAlgo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public KDFAlgo(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(KDFAlgo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_KDFAlgo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static KDFAlgo hkdfSha512() {
    long cPtr = SelrofenCryptoJNI.KDFAlgo_hkdfSha512();
    // Created with ownership false, so delete and the finalizer only zero this wrapper's pointer
    // and never free the native object.
    return (cPtr == 0) ? null : new KDFAlgo(cPtr, false);
  }

  public static KDFAlgo hkdfSha512Expand() {
    long cPtr = SelrofenCryptoJNI.KDFAlgo_hkdfSha512Expand();
    // Each call builds a new wrapper around the returned pointer; a 0 pointer becomes null.
    return (cPtr == 0) ? null : new KDFAlgo(cPtr, false);
  }

  public short getSaltSize() {
    return SelrofenCryptoJNI.KDFAlgo_getSaltSize(swigCPtr, this);
  }

}
