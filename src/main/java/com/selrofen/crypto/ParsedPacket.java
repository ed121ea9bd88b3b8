/*
 * Wraps a native parsed packet and exposes its parse result as a borrowed PacketParseResult.
 */
package com.selrofen.crypto;

/**
 * Java view of a native ParsedPacket (SWIG style, like Cipher and CipherKey); calls go to SelrofenCryptoJNI.
 */
public class ParsedPacket {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ParsedPacket(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public ParsedPacket(long cPtr, boolean cMemoryOwn, Object parent) {
    this(cPtr, cMemoryOwn);
    this.swigCParent = parent;
  }

  private Object swigCParent;

  public static long getCPtr(ParsedPacket obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SelrofenCryptoJNI.delete_ParsedPacket(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PacketParseResult getParseResult() {
    long cPtr = SelrofenCryptoJNI.ParsedPacket_getParseResult(swigCPtr, this);
    // Each call makes a new view that holds this packet as parent, so the packet stays alive while
    // the view is in use unless delete() is called on it; the view never frees the result.
    return (cPtr == 0) ? null : new PacketParseResult(cPtr, false, this);
  }

}
