/*
 * Wraps the native outcome of parsing a packet: an error code, a signature status, the encrypted
 * payload and the key exchange. The payload and key exchange come back as borrowed views.
 */
package com.selrofen.crypto;

/**
 * Java view of a native PacketParseResult (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class PacketParseResult {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public PacketParseResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public PacketParseResult(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(PacketParseResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_PacketParseResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DecodeError getErr() {
    // The native int is mapped through DecodeError.swigToEnum on every call.
    return DecodeError.swigToEnum(SelrofenCryptoJNI.PacketParseResult_getErr(swigCPtr, this));
  }

  public PacketSignatureStatus getSignatureStatus() {
    // The ints 0, 1 and 2 map to UNKNOWN, VALID and INVALID; any other int makes swigToEnum throw
    // IllegalArgumentException.
    return PacketSignatureStatus.swigToEnum(SelrofenCryptoJNI.PacketParseResult_getSignatureStatus(swigCPtr, this));
  }

  public CipherResult getEncPayload() {
    long cPtr = SelrofenCryptoJNI.PacketParseResult_getEncPayload(swigCPtr, this);
    // A 0 pointer comes back as null; otherwise the view holds this result as parent and never
    // frees the payload.
    return (cPtr == 0) ? null : new CipherResult(cPtr, false, this);
  }

  public KeyExchange getKeyExchange() {
    long cPtr = SelrofenCryptoJNI.PacketParseResult_getKeyExchange(swigCPtr, this);
    return (cPtr == 0) ? null : new KeyExchange(cPtr, false, this);
  }

}
