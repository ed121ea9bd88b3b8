/*
 * Wraps native key-derivation settings: an algorithm, salt bytes and info bytes, built either from
 * those parts or from a single byte buffer.
 */
package com.selrofen.crypto;

/**
 * Java view of a native KDFMeta (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class KDFMeta {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public KDFMeta(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public KDFMeta(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(KDFMeta obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_KDFMeta(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static KDFMeta fromComponents(KDFAlgo algo, byte[] salt, byte[] info) {
    // The algorithm goes in as pointer plus wrapper; a null algo becomes pointer 0.
    long cPtr = SelrofenCryptoJNI.KDFMeta_fromComponents(KDFAlgo.getCPtr(algo), algo, salt, info);
    return (cPtr == 0) ? null : new KDFMeta(cPtr, true);
  }

  public static KDFMeta createWithBuffer(byte[] buffer) {
    long cPtr = SelrofenCryptoJNI.KDFMeta_createWithBuffer(buffer);
    // Both factories return owning wrappers, and a 0 native result is reported as null rather than
    // thrown.
    return (cPtr == 0) ? null : new KDFMeta(cPtr, true);
  }

  public KDFAlgo getAlgo() {
    long cPtr = SelrofenCryptoJNI.KDFMeta_getAlgo(swigCPtr, this);
    // Returns a borrowed view that keeps this KDFMeta reachable; deleting the view frees nothing.
    return (cPtr == 0) ? null : new KDFAlgo(cPtr, false, this);
  }

  public byte[] getSalt() {
    return SelrofenCryptoJNI.KDFMeta_getSalt(swigCPtr, this);
  }

  public byte[] getInfo() {
    return SelrofenCryptoJNI.KDFMeta_getInfo(swigCPtr, this);
  }

}
