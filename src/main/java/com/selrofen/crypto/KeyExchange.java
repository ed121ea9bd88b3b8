/*
 * Wraps a native key exchange record and exposes only its key id as a BigInteger.
 */
package com.selrofen.crypto;

/**
 * Java view of a native KeyExchange (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class KeyExchange {
  private long swigCPtr;
  /**
   * PacketParseResult hands these out with this flag false, so such views never free native
   * memory.
   */
  protected boolean swigCMemOwn;

  public KeyExchange(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public KeyExchange(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(KeyExchange obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_KeyExchange(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Read from native code on each call; nothing is cached in Java.
   */
  public java.math.BigInteger getKeyId() {
    return SelrofenCryptoJNI.KeyExchange_getKeyId(swigCPtr, this);
  }

}
