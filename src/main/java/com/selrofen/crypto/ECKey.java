/*
 * EC key that is either owned, when it comes from CryptoEngine import or generation, or a
 * non-owning view from ECDHCipherContext.getLocalKey. getPubData and getPriData export its public
 * and private parts as bytes.
 */
package com.selrofen.crypto;

/**
 * Java view of a native ECKey (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class ECKey {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ECKey(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public ECKey(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  /**
   * A null key becomes pointer 0, which is what the native calls receive for it.
   */
  public static long getCPtr(ECKey obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_ECKey(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public byte[] getPubData() {
    return SelrofenCryptoJNI.ECKey_getPubData(swigCPtr, this);
  }

  public byte[] getPriData() {
    return SelrofenCryptoJNI.ECKey_getPriData(swigCPtr, this);
  }

}
