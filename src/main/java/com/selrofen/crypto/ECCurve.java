/*
 * Curve handle taken by CryptoEngine.randomEcKey, ecdsaFromRaw and ECDHCipherContext.gen; p521 is
 * the only factory here.
 */
package com.selrofen.crypto;

/**
 * Java view of a native ECCurve (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class ECCurve {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ECCurve(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public ECCurve(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(ECCurve obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_ECCurve(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Not owned and without a parent, so delete only zeroes this wrapper's pointer and frees no
   * native memory.
   */
  public static ECCurve p521() {
    long cPtr = SelrofenCryptoJNI.ECCurve_p521();
    return (cPtr == 0) ? null : new ECCurve(cPtr, false);
  }

}
