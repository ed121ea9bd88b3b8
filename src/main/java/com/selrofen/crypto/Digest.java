/*
 * Digest handles for CryptoEngine.digest, ecSign and ecdsaFromRaw. sha256 and sha512 build
 * wrappers that neither own native memory nor have a parent, so delete and finalize never free
 * anything for them.
 */
package com.selrofen.crypto;

/**
 * Java view of a native Digest (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class Digest {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Digest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Digest(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(Digest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_Digest(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Built with cMemoryOwn false, so dropping or deleting the wrapper frees nothing.
   */
  public static Digest sha256() {
    long cPtr = SelrofenCryptoJNI.Digest_sha256();
    return (cPtr == 0) ? null : new Digest(cPtr, false);
  }

  public static Digest sha512() {
    long cPtr = SelrofenCryptoJNI.Digest_sha512();
    return (cPtr == 0) ? null : new Digest(cPtr, false);
  }

}
