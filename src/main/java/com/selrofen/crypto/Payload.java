/*
 * Wraps a native payload of metadata and body bytes, made either from a PacketMeta and a body or
 * from a CipherResult and a CipherKey.
 */
package com.selrofen.crypto;

/**
 * Java view of a native Payload (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class Payload {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Payload(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public Payload(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(Payload obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_Payload(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static Payload fromValues(PacketMeta meta, byte[] body) {
    // Owning result; the meta goes in as pointer plus wrapper, a null meta becomes pointer 0, and
    // a 0 result becomes null.
    long cPtr = SelrofenCryptoJNI.Payload_fromValues(PacketMeta.getCPtr(meta), meta, body);
    return (cPtr == 0) ? null : new Payload(cPtr, true);
  }

  public static Payload fromCiphertext(CipherResult cipherText, CipherKey key) {
    long cPtr = SelrofenCryptoJNI.Payload_fromCiphertext(CipherResult.getCPtr(cipherText), cipherText, CipherKey.getCPtr(key), key);
    // Same contract as fromValues: a 0 native result means no payload was made and is returned as
    // null.
    return (cPtr == 0) ? null : new Payload(cPtr, true);
  }

  public PacketMeta getMeta() {
    long cPtr = SelrofenCryptoJNI.Payload_getMeta(swigCPtr, this);
    // The returned PacketMeta is borrowed and keeps this payload reachable; deleting it frees
    // nothing.
    return (cPtr == 0) ? null : new PacketMeta(cPtr, false, this);
  }

  public byte[] getBody() {
    return SelrofenCryptoJNI.Payload_getBody(swigCPtr, this);
  }

}
