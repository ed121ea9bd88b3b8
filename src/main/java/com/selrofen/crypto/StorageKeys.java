/*
 * Wraps native storage keys, exposing a local CipherKey as a borrowed view and the whole set as
 * bytes.
 */
package com.selrofen.crypto;

/**
 * Java view of a native StorageKeys (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class StorageKeys {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public StorageKeys(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public StorageKeys(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(StorageKeys obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_StorageKeys(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CipherKey getLocal() {
    long cPtr = SelrofenCryptoJNI.StorageKeys_getLocal(swigCPtr, this);
    // The CipherKey view holds this StorageKeys as parent, so finalization cannot free the key
    // while the view is reachable; an explicit delete() here still would.
    return (cPtr == 0) ? null : new CipherKey(cPtr, false, this);
  }

  public byte[] serialize() {
    // Serialized on each call by native code.
    return SelrofenCryptoJNI.StorageKeys_serialize(swigCPtr, this);
  }

}
