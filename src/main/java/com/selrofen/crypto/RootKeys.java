/*
 * Wraps native root keys whose only operation here returns them as bytes.
 */
package com.selrofen.crypto;

/**
 * Java view of a native RootKeys (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class RootKeys {
  private long swigCPtr;
  /**
   * RootKeys has no factory in this class, so the constructor caller decides whether this wrapper
   * frees the native keys.
   */
  protected boolean swigCMemOwn;

  public RootKeys(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public RootKeys(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(RootKeys obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_RootKeys(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public byte[] serialize() {
    // Each call goes to native code; nothing is kept in Java.
    return SelrofenCryptoJNI.RootKeys_serialize(swigCPtr, this);
  }

}
